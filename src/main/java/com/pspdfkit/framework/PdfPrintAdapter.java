/*
 * Bridges the Android print framework to the PDF print pipeline. onLayout hands layout to a
 * PrintJob, which stores the attributes, media size, preview flag and possibly a processed
 * document. onWrite builds a PdfPrintWriter from that stored state, so a layout must have
 * succeeded before a write can produce output. LayoutCallbackAdapter turns the job's layout events
 * into framework callback calls, and onFinish notifies the optional listener.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.ProcessorConfiguration;

/**
 * The core support of printing digital PDF docs.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class PdfPrintAdapter extends PrintDocumentAdapter {

    /** Listener for adapter finish, to customize UI. */
    public interface FinishListener {
        /** Called when finished. */
        void onFinished();
    }

    @Nullable
    private final FinishListener finishListener;

    private final Context context;

    @NonNull
    private final PrintJob printJob;

    /**
     * Constructs and initializes the adapter.
     *
     * @param context      Context to use.
     * @param document     Document to print.
     * @param printOptions Print options.
     * @param processor    Alternative processor to run instead of document print.
     * @param listener     Notified when the adapter finishes, to update UI.
     */
    public PdfPrintAdapter(@NonNull Context context, @NonNull PdfDocument document,
                           @Nullable PrintOptions printOptions, @Nullable ProcessorConfiguration processor,
                           @Nullable final FinishListener listener) {
        super();
        this.context = context;
        this.finishListener = listener;
        // The job is the shared state between layout and write calls for this adapter's whole
        // lifetime.
        this.printJob = new PrintJob(context, document, printOptions, processor);
    }

    @Override
    public final void onLayout(@Nullable PrintAttributes oldAttributes, @NonNull PrintAttributes newAttributes,
                         @NonNull CancellationSignal cancellationSignal,
                         @NonNull final LayoutResultCallback callback, @NonNull Bundle extras) {
        // The framework callback is wrapped so PrintJob reports through its own listener
        // interface.
        printJob.onLayout(oldAttributes, newAttributes, cancellationSignal, new LayoutCallbackAdapter(callback), extras);
    }

    /** {@inheritDoc} */
    @Override
    public final void onWrite(@NonNull PageRange[] pages, @NonNull ParcelFileDescriptor destination,
                              @NonNull CancellationSignal cancellationSignal,
                              @NonNull final PrintDocumentAdapter.WriteResultCallback callback) {
        // printAttributes is set only by the job's layout step. A write arriving before any layout
        // therefore fails with no error message.
        if (printJob.printAttributes == null) {
            callback.onWriteFailed(null);
            return;
        }
        // A new writer is built per write from the job's current state. After a processor run,
        // printJob.document is the reopened processed file rather than the original.
        PdfPrintWriter writer = new PdfPrintWriter(printJob.document,
                printJob.mediaSize,
                printJob.printAttributes,
                printJob.previewMode);
        writer.write(pages, destination, cancellationSignal, callback);
    }

    @Override
    public final void onFinish() {
        // Framework cleanup runs first, then the listener is notified so the UI can react.
        super.onFinish();
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    /**
     * Provides a wrapper adaptor over actual {@link android.print.PrintDocumentAdapter.LayoutResultCallback}.
     */
    static final class LayoutCallbackAdapter implements PrintJob.LayoutListener {
        @NonNull
        private final LayoutResultCallback callback;

        public LayoutCallbackAdapter(@NonNull LayoutResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onLayoutReady(@NonNull String fileName, int pageCount, boolean changed) {
            // The job's file name and page count describe the output as a document for the print
            // framework.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(fileName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount)
                .build();
            // changed tells the framework whether the layout differs from the previous one, which
            // controls whether it asks for a new write.
            callback.onLayoutFinished(info, changed);
        }

        @Override
        public final void onLayoutFailed() {
            // Failure is reported with no error message.
            callback.onLayoutFailed(null);
        }

        @Override
        public final void onLayoutCancelled() {
            callback.onLayoutCancelled();
        }
    }
}
