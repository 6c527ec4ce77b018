// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;

/** One text preview of a library search hit. */
public final class NativeDocumentLibraryPreviewResult {

    @NonNull private final String uid;
    private final long pageIndex;
    @NonNull private final Range range;
    @NonNull private final String previewText;
    @NonNull private final Range rangeInPreviewText;

    NativeDocumentLibraryPreviewResult(@NonNull String uid, long pageIndex, @NonNull Range range,
                                       @NonNull String previewText, @NonNull Range rangeInPreviewText) {
        this.uid = uid;
        this.pageIndex = pageIndex;
        this.range = range;
        this.previewText = previewText;
        this.rangeInPreviewText = rangeInPreviewText;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public long getPageIndex() {
        return pageIndex;
    }

    @NonNull
    public Range getRange() {
        return range;
    }

    @NonNull
    public String getPreviewText() {
        return previewText;
    }

    @NonNull
    public Range getRangeInPreviewText() {
        return rangeInPreviewText;
    }
}
