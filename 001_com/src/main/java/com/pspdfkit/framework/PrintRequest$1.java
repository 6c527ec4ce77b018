package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.printing.PrintLauncher;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.ui.dialog.PrintOptionsDialog;

/*package*/ final class PrintRequest$1 implements PrintOptionsDialog.PrintListener {
    /**
     * Holds the activity captured when the dialog was set up, not the request's own activity
     * field.
     */
    final PrintRequest request;
    final FragmentActivity activity;

    /*package*/ PrintRequest$1(final PrintRequest request, final FragmentActivity activity) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    public final void onPrint(@NonNull final PrintOptions printOptions) {
        // The flag is set before printing starts, so it is already set if print throws.
        request.printStarted = true;
        PrintLauncher.print(activity, request.document, printOptions);
    }
}
