// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;

/** A full-text search over a document library. */
public final class NativeDocumentLibraryQuery {

    @NonNull private final String searchString;

    public NativeDocumentLibraryQuery(@NonNull String searchString, boolean caseSensitive, boolean wholeWord, int maxResults,
                                      int maxPages, int maxPreviewLength, int maxPreviews, boolean previewEnabled,
                                      @Nullable Range previewRange) {
        this.searchString = searchString;
    }

    @NonNull
    public String getSearchString() {
        return searchString;
    }
}
