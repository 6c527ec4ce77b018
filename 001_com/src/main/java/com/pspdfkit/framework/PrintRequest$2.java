package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.printing.PrintLauncher;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.ui.dialog.PrintOptionsDialog;

/*package*/ final class PrintRequest$2 implements PrintOptionsDialog.PrintListener {
    final PrintRequest request;
    
    /*package*/ PrintRequest$2(final PrintRequest request) {
        this.request = request;
    }
    
    /**
     * Uses the request's activity at call time, which may be null. Unlike PrintRequest$1, this
     * listener sends a print analytics event.
     */
    @Override
    public final void onPrint(@NonNull final PrintOptions printOptions) {
        this.request.printStarted = true;
        PrintLauncher.print(this.request.activity, this.request.document, printOptions);
        FrameworkRegistry.getAnalyticsDispatcher().createEvent("print")
                .addString("processing_mode", printOptions.getProcessingMode().name()).send();
    }
}
