// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.utils.Size;

/**
 * The pages of a document being edited. The stand-in makes no edits: it shows the pages of the
 * document as they are.
 */
public final class NativeDocumentEditor {

    @NonNull private final NativeDocument document;

    public NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    public int getPageCount() {
        return document.getPageCount();
    }

    @NonNull
    public Size getRotatedPageSize(int pageIndex) {
        return document.getPageSize(pageIndex);
    }

    /** Renders the whole page into the bitmap. */
    public void render(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config) {
        document.getPage(pageIndex).renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
    }
}
