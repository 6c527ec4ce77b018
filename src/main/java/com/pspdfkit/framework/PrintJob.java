package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PageSizes;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessor.ProcessingProgress;
import com.pspdfkit.document.processor.ProcessorConfiguration;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * A simple handler of a single print work.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class PrintJob {

    /**
     * Listener for receiving layout updates.
     */
    public interface LayoutListener {
        /** Called if layout is done and can report page sizes. */
        void onLayoutReady(@NonNull String fileName, int pageCount, boolean changed);

        /** Called if layout is failed. */
        void onLayoutFailed();

        /** Called if layout is cancelled. */
        void onLayoutCancelled();
    }

    /** Adapter context. */
    @NonNull
    Context context;
    /** Document to print. */
    @NonNull
    PdfDocument document;
    /** Print options, if any. */
    @Nullable
    final PrintOptions printOptions;
    /** Processor configuration to be used, if any. */
    @Nullable
    final ProcessorConfiguration processor;
    /** Current print atributes. */
    @Nullable
    PrintAttributes printAttributes;
    /** Size to use for pages. */
    @NonNull
    Size mediaSize;
    /** True if we want to provide a preview page. */
    boolean previewMode = false;
    /** Flag indicating if the layout step is done. */
    boolean layoutDone = false;

    public PrintJob(@NonNull Context context, @NonNull PdfDocument document,
                    @Nullable PrintOptions printOptions, @Nullable ProcessorConfiguration processor) {
        this.context = context;
        this.document = document;
        this.processor = processor;
        this.printOptions = printOptions;
    }

    /**
     * Lays out the print job, running the processor first if one is configured.
     */
    final void onLayout(@Nullable PrintAttributes oldAttributes, @NonNull PrintAttributes newAttributes,
                        @NonNull CancellationSignal cancellationSignal,
                        @NonNull final LayoutListener listener, @NonNull Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            listener.onLayoutCancelled();
            return;
        }
        final boolean preview = extras.getBoolean("EXTRA_PRINT_PREVIEW", false);
        // Layout counts as changed when there were no previous attributes, they differ, or preview
        // mode toggled.
        final boolean changed = !(oldAttributes != null && oldAttributes.equals(newAttributes)) || preview != previewMode;
        previewMode = preview;
        printAttributes = newAttributes;
        if (newAttributes.getMediaSize() != null) {
            // Media size from the print framework is in mils and is converted to points.
            int width = milsToPoints(newAttributes.getMediaSize().getWidthMils());
            int height = milsToPoints(newAttributes.getMediaSize().getHeightMils());
            mediaSize = new Size(width, height);
        } else {
            mediaSize = PageSizes.DEFAULT_SIZE;
        }

        ProcessorConfiguration configuration = null;
        // The processor runs only on the first successful layout; later layouts reuse the
        // processed document.
        if (!layoutDone) {
            // An explicit processor configuration takes precedence over one derived from print
            // options.
            if (processor != null) {
                configuration = processor;
            } else if (printOptions != null) {
                configuration = printOptions.createProcessor(document);
            }
        }

        if (configuration != null) {
            String fileName = getPdfFileName();
            File printDir = new File(context.getCacheDir(), "print");
            printDir.mkdirs();
            final File outputFile = new File(printDir, AssetResolver.sanitizeFileName(fileName));
            // Any earlier output with the same name is removed before processing writes it again.
            outputFile.delete();
            // Progress beyond what the subscriber consumes is dropped.
            Observable<ProcessingProgress> stream = PdfProcessor.processDocument(configuration, outputFile).onBackpressureDrop();
            FrameworkRegistry.ensureInitialized();
            final Subscription subscription = stream.subscribeOn(Schedulers.io())
                    .subscribe(new SimpleCompletableSubscriber<ProcessingProgress>() {
                @Override
                public void onCompleted() {
                    if (isUnsubscribed()) {
                        return;
                    }
                    try {
                        // The processed file replaces the job's document and is opened with the
                        // source password; write() then prints this document.
                        document = PSPDFKit.openDocument(context, Uri.fromFile(outputFile), document.getDocument().getPassword());
                    } catch (IOException e) {
                        listener.onLayoutFailed();
                        return;
                    }
                    // Marked done only after the processed document opened, so a failed open
                    // reruns processing on the next layout.
                    layoutDone = true;
                    // Cached renderings for the new document are invalidated before the layout is
                    // reported.
                    FrameworkRegistry.getManager().removePages(document.getUid(), document.getPageCount())
                            .subscribe(new SimpleCompletableSubscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            deliverLayout(listener, changed);
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    if (isUnsubscribed()) {
                        return;
                    }
                    listener.onLayoutFailed();
                }
            });
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    // Stops delivery of results before reporting cancellation.
                    subscription.unsubscribe();
                    listener.onLayoutCancelled();
                }
            });
            return;
        }

        // Without a processor, the current document is laid out directly.
        layoutDone = true;
        deliverLayout(listener, changed);
    }

    /**
     * Retrieves PDF file name for current print job.
     *
     * @return File name, with PDF extension.
     */
    @NonNull
    public final String getPdfFileName() {
        // An empty or missing option name falls back to the document title.
        final String baseName =
            (printOptions == null || TextUtils.isEmpty(printOptions.getSuffix()))
                ? AnnotationUtils.getDocumentTitle(context, document)
                : printOptions.getSuffix();
        return baseName + ".pdf";
    }
    /**
     * Helper method for calling back to layout listener with proper values.
     *
     * @param listener Layout listener.
     * @param changed  True if layout changed since last invocation.
     */
    final void deliverLayout(@NonNull LayoutListener listener, boolean changed) {
        int pageCount = document.getPageCount();
        // A document without pages is reported as a failed layout.
        if (pageCount > 0) {
            listener.onLayoutReady(getPdfFileName(), pageCount, changed);
        } else {
            listener.onLayoutFailed();
        }
    }

    /**
     * Helper method for calculating points from mils.
     *
     * @param mils Mils value.
     * @return Points equivalent.
     */
    static int milsToPoints(float mils) {
        // One inch is 1000 mils and 72 points; 8500 mils gives 612 points. Fractions are
        // truncated.
        return ((int)((mils / 1000f) * 72f));
    }

}
