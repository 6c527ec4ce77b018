// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.Size;

/**
 * A page for the document editor to insert: a page of another document, an empty page, or a page
 * tiled with a pattern document. The stand-in keeps the description; the document editor, which
 * would insert it, is refused by the licence.
 */
public final class NativeNewPageConfiguration {

    @Nullable final NativeDocument sourceDocument;
    final int sourcePageIndex;
    @Nullable final Size size;
    final int rotation;
    @Nullable final Integer backgroundColor;
    @NonNull final EdgeInsets margins;
    @Nullable final NativeDataDescriptor pattern;
    @Nullable NativeNewPageItem item;

    private NativeNewPageConfiguration(@Nullable NativeDocument sourceDocument, int sourcePageIndex, @Nullable Size size, int rotation,
                                       @Nullable Integer backgroundColor, @NonNull EdgeInsets margins, @Nullable NativeDataDescriptor pattern) {
        this.sourceDocument = sourceDocument;
        this.sourcePageIndex = sourcePageIndex;
        this.size = size;
        this.rotation = rotation;
        this.backgroundColor = backgroundColor;
        this.margins = margins;
        this.pattern = pattern;
    }

    @NonNull
    public static NativeNewPageConfiguration createExternalDocumentPage(@NonNull NativeDocument document, int pageIndex, int rotation,
                                                                        @NonNull EdgeInsets margins) {
        return new NativeNewPageConfiguration(document, pageIndex, null, rotation, null, margins, null);
    }

    @NonNull
    public static NativeNewPageConfiguration createTiledPatternPage(@NonNull Size size, int rotation, @Nullable Integer backgroundColor,
                                                                    @NonNull EdgeInsets margins, @NonNull NativeDataDescriptor pattern) {
        return new NativeNewPageConfiguration(null, 0, size, rotation, backgroundColor, margins, pattern);
    }

    @NonNull
    public static NativeNewPageConfiguration createEmptyPage(@NonNull Size size, int rotation, @Nullable Integer backgroundColor,
                                                             @NonNull EdgeInsets margins) {
        return new NativeNewPageConfiguration(null, 0, size, rotation, backgroundColor, margins, null);
    }

    public void setItem(@NonNull NativeNewPageItem item) {
        this.item = item;
    }
}
