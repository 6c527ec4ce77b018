// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.Size;

/**
 * A page to be added to a document. The stand-in engine adds no pages, so the configuration keeps
 * nothing.
 */
public final class NativeNewPageConfiguration {

    private NativeNewPageConfiguration() {
    }

    @NonNull
    public static NativeNewPageConfiguration createExternalDocumentPage(@NonNull NativeDocument document, int pageIndex,
                                                                        int rotation, @NonNull EdgeInsets margins) {
        return new NativeNewPageConfiguration();
    }

    @NonNull
    public static NativeNewPageConfiguration createTiledPatternPage(@NonNull Size size, int rotation, @Nullable Integer backgroundColor,
                                                                    @NonNull EdgeInsets margins, @NonNull NativeDataDescriptor pattern) {
        return new NativeNewPageConfiguration();
    }

    @NonNull
    public static NativeNewPageConfiguration createEmptyPage(@NonNull Size size, int rotation, @Nullable Integer backgroundColor,
                                                             @NonNull EdgeInsets margins) {
        return new NativeNewPageConfiguration();
    }

    /** The item (text or drawable) to put on the page. */
    public void setItem(@NonNull Object item) {
    }
}
