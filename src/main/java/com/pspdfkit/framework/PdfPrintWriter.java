/*
 * Writes the requested pages to the print destination through the native print processor. The page
 * ranges are flattened into a set of indices, and a native configuration carries media size, DPI,
 * monochrome and preview flags. Generation runs on the io scheduler and writes into the
 * destination's file descriptor. Only completion or error is reported to the WriteResultCallback.
 * Cancelling unsubscribes first and then reports cancellation, so late results are not delivered.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor.ProcessingProgress;
import com.pspdfkit.framework.jni.NativePrintConfiguration;
import com.pspdfkit.framework.jni.NativePrintProcessor;
import com.pspdfkit.utils.Size;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * A helper writer that will write digital PDF for the print purposes.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class PdfPrintWriter implements PrintWriter {

    /**
     * Hard max for print DPI.
     */
    private static final int PRINT_DPI = 150;

    /**
     * Cap used instead of PRINT_DPI while previewing.
     */
    private static final int PREVIEW_DPI = 72;

    @NonNull
    private final PdfDocument document;

    @NonNull
    private final Size pageSize;

    /**
     * Resolution in pixels per inch.
     */
    private int dpi = PRINT_DPI;

    /** True if we want to provide monochrome preview. */
    private final boolean monochrome;

    /** True if we want to provide a preview page. */
    private final boolean preview;

    /**
     * Constructor providing default dpi.
     */
    public PdfPrintWriter(@NonNull PdfDocument document, @NonNull Size mediaSize,
                          @NonNull PrintAttributes attributes, boolean preview) {
        // DPI is the larger of the horizontal and vertical resolution, capped by the mode. For
        // 300x600 it gives min(150, 600) = 150 when printing, or 72 in preview. For 100x100 it
        // gives 100. With no resolution the result is 150, even in preview.
        this(document,
                mediaSize,
                attributes.getResolution() == null
                        ? PRINT_DPI
                        : Math.min(preview ? PREVIEW_DPI : PRINT_DPI, Math.max(attributes.getResolution().getHorizontalDpi(), attributes.getResolution().getVerticalDpi())),
                attributes.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME,
                preview);
    }

    /**
     * Constructs and initializes the writer.
     *
     * @param document  Document to print.
     * @param pageSize  Size of print output.
     * @param dpi       Density in DPI.
     * @param monochrome Whether print output will be monochrome
     */
    private PdfPrintWriter(@NonNull PdfDocument document,
                          @NonNull Size pageSize,
                          int dpi,
                          boolean monochrome,
                          boolean preview) {
        this.document = document;
        this.pageSize = pageSize;
        this.dpi = dpi;
        this.monochrome = monochrome;
        this.preview = preview;
    }

    /** {@inheritDoc} */
    @Override
    public final void write(@NonNull final PageRange[] pages, @NonNull final ParcelFileDescriptor destination,
                            @NonNull CancellationSignal cancellationSignal,
                            @NonNull final PrintDocumentAdapter.WriteResultCallback callback) {
        Set<Integer> pagesSet = new HashSet<>();
        for (PageRange pageRange : pages) {
            // The end is clamped to the last page index, so PageRange.ALL_PAGES (end
            // Integer.MAX_VALUE) on a 5-page document with start 3 adds pages 3 and 4. The set
            // removes duplicates where ranges overlap.
            int end = Math.min(pageRange.getEnd(), document.getPageCount() - 1);
            for (int i = pageRange.getStart(); i <= end; ++i) {
                pagesSet.add(i);
            }
        }

        final NativePrintConfiguration config = NativePrintConfiguration.create(document.getDocument().nativeDocument);
        config.setPagesToPrint(pagesSet);
        // Media size is in points, and the fractions are truncated.
        config.setMediaSize((int) pageSize.width, (int) pageSize.height);
        config.setDensity(dpi);
        config.setMonochrome(monochrome);
        config.setPreview(preview);
        config.setCache(FrameworkRegistry.getManager().nativeCache);

        // Nothing runs until subscription. ignoreElements discards progress items, so the
        // subscriber sees only completion or error.
        Observable<ProcessingProgress> stream = Observable.create(new Observable.OnSubscribe<ProcessingProgress>() {
            @Override
            public void call(Subscriber<? super ProcessingProgress> subscriber) {
                // Output goes straight into the destination descriptor through a stream sink. The
                // processor delegate forwards native progress and results to the subscriber.
                NativePrintProcessor.asyncGenerateToDataSink(
                        config,
                        ProcessorBridge.createProcessorDelegate(subscriber),
                        new OutputStreamDataSink(new FileOutputStream(destination.getFileDescriptor()))
                    );
            }
        }).ignoreElements();

        // The framework is initialised before the stream is subscribed on the io scheduler.
        FrameworkRegistry.ensureInitialized();
        final Subscription subscription = stream.subscribeOn(Schedulers.io())
                .subscribe(new SimpleCompletableSubscriber<ProcessingProgress>() {

            @Override
            public void onCompleted() {
                // After cancellation has unsubscribed, a late completion is ignored, so the
                // callback receives only onWriteCancelled.
                if (isUnsubscribed()) {
                    return;
                }
                callback.onWriteFinished(pages);
            }

            @Override
            public void onError(Throwable error) {
                if (isUnsubscribed()) {
                    return;
                }
                // Errors are reported without a message, and the throwable is dropped.
                callback.onWriteFailed(null);
            }
        });

        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                // Unsubscribing first makes the completion and error handlers above ignore later
                // results before cancellation is reported.
                subscription.unsubscribe();
                callback.onWriteCancelled();
            }
        });
    }
}
