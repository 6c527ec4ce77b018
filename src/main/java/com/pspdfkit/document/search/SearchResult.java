package com.pspdfkit.document.search;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextBlock;
import com.pspdfkit.document.PdfDocument;

import java.util.Locale;

/**
 * This represents a single document match result. Exact type is determined by the existence of annotation.
 */
public final class SearchResult implements Comparable {

    /**
     * The content summary around the match, we attempt to make the text as readable as possible, removing
     * excess whitespace and control characters.
     */
    public static final class Snippet {
        /** Snippet text to be shown to the user. */
        @NonNull public final String text;
        /** Range within {@link #text} where the matching {@link #text} is located.*/
        @NonNull public final Range rangeInSnippet;

        public Snippet(@NonNull String text, @NonNull Range rangeInSnippet) {
            this.text = text;
            this.rangeInSnippet = rangeInSnippet;
        }

        @Override
        public String toString() {
            return "PSPDFSnippet{" +
                    "text='" + text + '\'' +
                    ", rangeInSnippet=" + rangeInSnippet +
                    '}';
        }

        /**
         * Helper function to inflate a nice summary snippet around the text block.
         */
        @Nullable
        private static Snippet createSnippet(@NonNull String text, @NonNull TextBlock textBlock, @IntRange(from = 0) int contextLength) {
            // A non-positive context means no snippet, so callers must handle a null snippet.
            if (contextLength <= 0) return null;

            // Whitespace runs collapse to one space so the term can still be found in the snippet
            // text, which is normalized the same way.
            String searchTerm = textBlock.text.replaceAll("\\s+", " ").trim();
            int startPos, endPos;

            // Calculate snippet start/end position.
            if (contextLength >= searchTerm.length() + 2) {
                // The window is centred on the middle of the match; for example a start of 1000, a
                // 10-character term and a context of 350 give a centre of 1005 and a window from
                // 830 to 1180.
                int center = textBlock.range.getStartPosition() + searchTerm.length() / 2;
                startPos = Math.max(0, center - contextLength / 2);
                endPos = Math.min(text.length(), center + contextLength / 2);
            } else {
                // The context is too short to hold the term plus room on either side, so only the
                // match itself is used.
                startPos = textBlock.range.getStartPosition();
                endPos = textBlock.range.getEndPosition();
            }

            // Replace control characters like 0xAD (SOFT HYPHEN) from the content.
            String snippetText = text.substring(startPos, endPos)
                    .replaceAll("\\s+", " ").replaceAll("\\p{C}", "");
            StringBuilder snippetBuilder = new StringBuilder(snippetText);

            // The trailing ellipsis is appended first so that inserting the leading one afterwards
            // does not move it.
            if (endPos < text.length()) snippetBuilder.append('\u2026');
            if (startPos > 0) snippetBuilder.insert(0, '\u2026');

            // Fall back to the start if the search term is not found in the snippet.
            int searchTermPosition = snippetBuilder.toString().toLowerCase(Locale.getDefault()).indexOf(searchTerm.toLowerCase(Locale.getDefault()));
            // Searching the lowercased text also finds the term when it sits behind the leading
            // ellipsis, giving the offset within the final string.
            if (searchTermPosition < 0) searchTermPosition = 0;

            // Text of two characters or fewer, which may be only ellipses, is treated as no
            // snippet.
            if (snippetBuilder.length() > 2) {
                // The highlight length comes from the normalized term, so it can differ from the
                // raw match length.
                return new Snippet(snippetBuilder.toString(), new Range(searchTermPosition, searchTerm.length()));
            } else {
                return null;
            }
        }
    }

    /** Page index where the result was found. */
    @IntRange(from = 0) public final int pageIndex;

    /**
     * Position of the match on the page or in the annotation; ordering uses it.
     */
    @NonNull public final TextBlock textBlock;

    /** Text snippet around the result, can be null. */
    @Nullable public final Snippet snippet;

    /** Present if the match was found in annotation content. */
    @Nullable public final AbstractAnnotation annotation;

    /**
     * Helper method to create a {@link SearchResult} from a page text match.
     */
    public static SearchResult createFromText(
            @NonNull PdfDocument document,
            @IntRange(from = 0) int pageIndex,
            @NonNull Range range,
            @IntRange(from = 0) int contextLength) {

        TextBlock textBlock = TextBlock.fromPage(document, pageIndex, range);
        Snippet snippet = Snippet.createSnippet(document.getPageText(textBlock.pageIndex), textBlock, contextLength);
        return new SearchResult(pageIndex, textBlock, snippet, null);
    }

    /**
     * Helper method to create a {@link SearchResult} from a {@link AbstractAnnotation} match.
     */
    public static SearchResult createFromAnnotation(
            @NonNull PdfDocument document,
            @NonNull AbstractAnnotation annotation,
            @NonNull Range range,
            @IntRange(from = 0) int contextLength) {

        // Null contents are rejected because they are the text the snippet is cut from.
        if (annotation.getContents() == null) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "Annotation has empty contents: %s", annotation));
        }

        TextBlock textBlock = TextBlock.fromAnnotation(document, annotation, range);
        Snippet pSnippet = Snippet.createSnippet(annotation.getContents(), textBlock, contextLength);
        // The page index is taken from the annotation, not from the range.
        return new SearchResult(annotation.getPageIndex(), textBlock, pSnippet, annotation);
    }

    public SearchResult(@IntRange(from = 0) int pageIndex,
                        @NonNull TextBlock textBlock,
                        @Nullable Snippet snippet,
                        @Nullable AbstractAnnotation annotation) {
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
        this.snippet = snippet;
        this.annotation = annotation;
    }

    public final int compareByTextBlock(@NonNull SearchResult result) {
        return textBlock.comparePosition(result.textBlock);
    }

    @Override
    public String toString() {
        return "PSPDFSearchResult{" +
                "pageIndex=" + pageIndex +
                ", textBlock=" + textBlock +
                ", snippet=" + snippet +
                ", annotation=" + annotation +
                '}';
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException when given anything other than a SearchResult.
        return compareByTextBlock((SearchResult)o);
    }

}
