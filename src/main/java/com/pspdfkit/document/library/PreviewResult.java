/*
 * Holds one search preview: the document uid, page index, the range in the page text, the preview
 * text, and the match range inside that text. The library's preview handler builds these and
 * groups them into a HashSet per uid, so equals and hashCode decide which previews count as
 * duplicates. Both compare all five fields.
 */
package com.pspdfkit.document.library;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;

/** Represents a search preview result, including page index and a preview string. */
public class PreviewResult {
    @NonNull
    private final String uid;
    private final int pageIndex;
    @NonNull
    private final Range range;
    @NonNull
    private final String previewText;
    @NonNull
    private final Range rangeInPreviewText;

    /**
     * Nothing is checked here. The non-null and non-negative annotations are only hints, and a
     * null uid would throw later in equals or hashCode.
     */
    PreviewResult(@NonNull final String uid, @IntRange(from=0) final int pageIndex, @NonNull final Range range, @NonNull final String previewText, @NonNull final Range rangeInPreviewText) {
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

    /** The index of the page with the preview. */
    public int getPageIndex() {
        return pageIndex;
    }

    /** The range of the preview in page text. */
    @NonNull
    public Range getRange() {
        return range;
    }

    /** The preview substring. */
    @NonNull
    public String getPreviewText() {
        return previewText;
    }

    /** The range of the match inside the preview text. */
    @NonNull
    public Range getRangeInPreviewText() {
        return rangeInPreviewText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain PreviewResult.
        if (o == null || getClass() != o.getClass()) return false;

        final PreviewResult that = (PreviewResult)o;

        if (pageIndex != that.pageIndex) return false;
        if (!uid.equals(that.uid)) return false;
        if (!range.equals(that.range)) return false;
        if (!previewText.equals(that.previewText)) return false;
        return rangeInPreviewText.equals(that.rangeInPreviewText);
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals compares, so equal results hash alike. For
        // example, with a uid hash of h and page 2, the value so far is 31*h+2, and int overflow
        // simply wraps.
        int result = uid.hashCode();
        result = 31 * result + pageIndex;
        result = 31 * result + range.hashCode();
        result = 31 * result + previewText.hashCode();
        result = 31 * result + rangeInPreviewText.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "QueryPreviewResult{" +
                "uid='" + uid + '\'' +
                ", page=" + pageIndex +
                ", range=" + range +
                ", previewText='" + previewText + '\'' +
                ", rangeInPreviewText=" + rangeInPreviewText +
                '}';
    }
}
