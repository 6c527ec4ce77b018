package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintLauncher;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;

/**
 * Holds what a print needs. printStarted records whether the user actually started printing.
 */
public final class PrintRequest {

    @NonNull final PdfDocument document;
    @Nullable final String title;
    @IntRange(from = 0) final int pageIndex;
    /**
     * Nullable and not final, so it can be set to null later.
     */
    @Nullable FragmentActivity activity;

    boolean printStarted;

    public PrintRequest(@NonNull final FragmentActivity activity,
                        @NonNull final PdfDocument document,
                        @IntRange(from = 0) final int pageIndex,
                        @Nullable final String title) {
        this.activity = activity;
        this.document = document;
        this.pageIndex = pageIndex;
        this.title = title;
    }

    /** Shows the print options dialog; printing starts when the user confirms it. */
    final void perform() {
        if (activity == null) {
            return;
        }
        DocumentPrintDialog.showPrintDialog(activity, activity.getSupportFragmentManager(), pageIndex, document.getPageCount(),
                title != null ? title : AnnotationUtils.getDocumentTitle(activity, document),
                new DocumentPrintDialog.PrintListener() {
                    /**
                     * Uses the request's activity at call time, which may be null. Unlike the
                     * listener of attach, this listener sends a print analytics event.
                     */
                    @Override
                    public final void onPrint(@NonNull final PrintOptions printOptions) {
                        PrintRequest.this.printStarted = true;
                        PrintLauncher.print(PrintRequest.this.activity, PrintRequest.this.document, printOptions);
                        FrameworkRegistry.getAnalyticsDispatcher().createEvent("print")
                                .addString("processing_mode", printOptions.getProcessorType().name()).send();
                    }
                });
    }

    /** Takes the new activity and hands the dialog, which outlives the old one, a listener for it. */
    final void attach(@NonNull final FragmentActivity activity) {
        this.activity = activity;
        DocumentPrintDialog.setListener(activity.getSupportFragmentManager(), new DocumentPrintDialog.PrintListener() {
            @Override
            public final void onPrint(@NonNull final PrintOptions printOptions) {
                // The flag is set before printing starts, so it is already set if print throws.
                PrintRequest.this.printStarted = true;
                PrintLauncher.print(activity, PrintRequest.this.document, printOptions);
            }
        });
    }

    /** Lets go of the activity; the dialog keeps no listener meanwhile. */
    final void detach() {
        if (activity != null) {
            DocumentPrintDialog.setListener(activity.getSupportFragmentManager(), null);
        }
        activity = null;
    }
}
