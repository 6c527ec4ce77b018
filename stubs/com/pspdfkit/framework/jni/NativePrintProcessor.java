// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Writes the pages to print as a PDF into a data sink. */
public final class NativePrintProcessor {

    private NativePrintProcessor() {
    }

    /** Works on the calling thread; the delegate hears of each page, of errors and of the end. */
    public static void asyncGenerateToDataSink(@NonNull NativePrintConfiguration configuration,
                                               @NonNull NativeProcessorDelegate delegate, @NonNull NativeDataSink sink) {
        final PDDocument source = configuration.document.pdf;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument output = new PDDocument()) {
            synchronized (source) {
                int done = 0;
                for (int pageIndex : configuration.pages) {
                    if (delegate.isCanceled()) {
                        return;
                    }
                    if (pageIndex >= 0 && pageIndex < source.getNumberOfPages()) {
                        output.importPage(source.getPage(pageIndex));
                    }
                    delegate.progress(++done, configuration.pages.size());
                }
                output.save(bytes);
            }
        } catch (IOException e) {
            delegate.error(NativeProcessorErrorType.IO_ERROR, String.valueOf(e.getMessage()));
            delegate.completion(false, e.getMessage());
            return;
        }
        if (!sink.writeData(bytes.toByteArray()) || !sink.finish()) {
            delegate.error(NativeProcessorErrorType.IO_ERROR, "The print output could not be written.");
            delegate.completion(false, "The print output could not be written.");
            return;
        }
        delegate.completion(true, null);
    }
}
