package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PdfDocument;

import java.util.List;

/**
 * Describes a chunk of text at the given {@link #range} on a {@link #pageIndex}.
 */
public class TextSnippet {

    @IntRange(from = 0) final public int pageIndex;
    @NonNull final public Range range;

    /**
     * The text for the given range, or null for an empty range without text.
     */
    @Nullable final public String text;

    /**
     * Rects that the text occupies on the page.
     */
    @NonNull final public List<RectF> pageRects;

    /**
     * The rect list is stored as given, not copied or wrapped, so it stays mutable.
     */
    private TextSnippet(@IntRange(from = 0) int pageIndex, @NonNull Range range, @Nullable String text,
            @NonNull List<RectF> pageRects) {
        this.range = range;
        this.text = text;
        this.pageIndex = pageIndex;
        this.pageRects = pageRects;
    }

    /**
     * Create a TextSnippet with text from a page.
     *
     * @param document  The {@link PdfDocument} used to extract text.
     * @param pageIndex A valid page index for {@link PdfDocument}.
     * @param range     A valid range of the requested page.
     * @return A newly constructed TextSnippet.
     */
    @NonNull
    public static TextSnippet fromPage(@NonNull final PdfDocument document, @IntRange(from = 0) final int pageIndex, @NonNull final Range range) {
        String text = document.getPageTextForRange(pageIndex, range.getStartPosition(), range.getLength());

        // An empty range with no text stores null rather than an empty string, so equals treats it
        // apart from "".
        if (range.getLength() == 0 && TextUtils.isEmpty(text)) {
            text = null;
        }

        List<RectF> pageRects = document.getTextRects(pageIndex, range.getStartPosition(), range.getLength());

        // A single all-zero rect means that no text rects were found.
        if (pageRects.size() == 1 && pageRects.get(0).left == 0 && pageRects.get(0).right == 0
                && pageRects.get(0).top == 0 && pageRects.get(0).bottom == 0) {
            // Clearing changes the list returned by the document, so that list must be mutable.
            pageRects.clear();
        }
        return new TextSnippet(pageIndex, range, text, pageRects);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextSnippet textSnippet = (TextSnippet) o;

        if (pageIndex != textSnippet.pageIndex) return false;
        if (!range.equals(textSnippet.range)) return false;
        // Two null texts count as equal; a null text never equals a non-null one.
        if (text != null ? !text.equals(textSnippet.text) : textSnippet.text != null) return false;
        return pageRects.equals(textSnippet.pageRects);
    }

    @Override public int hashCode() {
        // Uses the same fields as equals so equal snippets share a hash code.
        int result = range.hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + pageIndex;
        result = 31 * result + pageRects.hashCode();
        return result;
    }
}
