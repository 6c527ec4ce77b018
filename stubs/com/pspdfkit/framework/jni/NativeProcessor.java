// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Writes a processed copy of a document to a file; the document itself stays as it is. */
public final class NativeProcessor {

    private NativeProcessor() {
    }

    /** Works on the calling thread; the delegate hears of each page, of errors and of the end. */
    public static void asyncProcessToFilePath(@NonNull NativeProcessorConfiguration configuration,
                                              @NonNull NativeProcessorDelegate delegate, @NonNull String outputPath) {
        final PDDocument source = configuration.document.pdf;
        try (PDDocument output = new PDDocument()) {
            synchronized (source) {
                final int pageCount = source.getNumberOfPages();
                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    if (delegate.isCanceled()) {
                        return;
                    }
                    if (!configuration.removedPages.contains(pageIndex)) {
                        final PDPage page = output.importPage(source.getPage(pageIndex));
                        if (configuration.flattenAnnotations) {
                            flattenAnnotations(output, page);
                        }
                        if (configuration.flattenAnnotations || configuration.removeAnnotations) {
                            page.setAnnotations(new ArrayList<PDAnnotation>());
                        }
                    }
                    delegate.progress(pageIndex + 1, pageCount);
                }
                output.save(new File(outputPath));
            }
        } catch (IOException e) {
            delegate.error(NativeProcessorErrorType.IO_ERROR, String.valueOf(e.getMessage()));
            delegate.completion(false, e.getMessage());
            return;
        }
        delegate.completion(true, null);
    }

    /** Draws the normal appearance of each visible annotation over the page content. */
    private static void flattenAnnotations(@NonNull PDDocument document, @NonNull PDPage page) throws IOException {
        try (PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (PDAnnotation annotation : page.getAnnotations()) {
                final PDAppearanceStream appearance = annotation.getNormalAppearanceStream();
                final PDRectangle rect = annotation.getRectangle();
                if (appearance == null || rect == null || annotation.isHidden() || annotation.isNoView()) {
                    continue;
                }
                final PDRectangle box = appearance.getBBox();
                if (box == null || box.getWidth() == 0 || box.getHeight() == 0) {
                    continue;
                }
                // The appearance box is stretched onto the annotation rectangle.
                final float scaleX = rect.getWidth() / box.getWidth();
                final float scaleY = rect.getHeight() / box.getHeight();
                content.saveGraphicsState();
                content.transform(new Matrix(scaleX, 0, 0, scaleY,
                        rect.getLowerLeftX() - box.getLowerLeftX() * scaleX, rect.getLowerLeftY() - box.getLowerLeftY() * scaleY));
                content.drawForm(appearance);
                content.restoreGraphicsState();
            }
        }
    }
}
