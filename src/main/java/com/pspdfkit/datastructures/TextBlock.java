package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.MathUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Used to describe a text range on a document page.
 * <p>
 * Instances of this class should be obtained with the static methods {@link #fromPage(PdfDocument, int, Range)}
 * and {@link #fromAnnotation(PdfDocument, AbstractAnnotation, Range)}.
 */
public final class TextBlock implements Comparable {

    /**
     * Zero-based page index, checked against the page count only in the factory methods.
     */
    @IntRange(from = 0) final public int pageIndex;

    @NonNull final public String text;

    @NonNull final public Range range;

    /**
     * A list of rects that this string occupies on the given page.
     */
    @NonNull final public List<RectF> pageRects;

    /**
     * An optional annotation that was used to generate its contents.
     */
    @Nullable final public AbstractAnnotation annotation;

    /**
     * Create a TextBlock with text from a page.
     *
     * @param document The {@link PdfDocument} used to extract text.
     * @param pageIndex A valid page index for {@link PdfDocument}.
     * @param range A valid range of the requested page.
     * @return A newly constructed TextBlock.
     */
    @NonNull
    public static TextBlock fromPage(@NonNull final PdfDocument document, @IntRange(from = 0) final int pageIndex, @NonNull final Range range) {
        // Negative indexes are not checked here; only an index past the last page throws.
        if (pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "pageIndex %d exceeds document page count of %d.", pageIndex, document.getPageCount()));
        }

        final List<RectF> pageRects = document.getTextRects(pageIndex, range.getStartPosition(), range.getLength());
        final String pageText = document.getPageTextForRange(pageIndex, range.getStartPosition(), range.getLength());

        return new TextBlock(pageText, pageIndex, range, pageRects, null);
    }

    /**
     * Create a text block from a text annotation.
     *
     * @param document The {@link PdfDocument} used to extract text.
     * @param annotation The annotation from which text will extracted.
     * @param range A valid range of the requested annotation.
     * @return A newly constructed TextBlock.
     */
    @NonNull
    public static TextBlock fromAnnotation(@NonNull final PdfDocument document, @NonNull final AbstractAnnotation annotation, @NonNull final Range range) {
        // A detached annotation, or one with no page, has no place on a page, so it is rejected.
        if (!annotation.isAttached() || annotation.getPageIndex() < 0) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "annotation is not attached to the document: %s", annotation));
        }

        if (annotation.getPageIndex() >= document.getPageCount()) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "annotation pageIndex %d exceeds document page count of %d.", annotation.getPageIndex(), document.getPageCount()));
        }

        // The contents are the text source here, so null contents cannot yield a block; empty contents
        // still pass.
        if (annotation.getContents() == null) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "annotation has empty contents: %s", annotation));
        }

        final List<RectF> pageRects = Collections.singletonList(annotation.getBoundingBox());
        // Range offsets index into the contents; a range beyond their length throws
        // StringIndexOutOfBoundsException.
        final String pageText = annotation.getContents().substring(range.getStartPosition(), range.getEndPosition());
        return new TextBlock(pageText, annotation.getPageIndex(), range, pageRects, annotation);
    }


    /**
     * Create a new PSPDFTextBlock.
     *
     * @param pageText The actual text found at the given page coordinates.
     * @param pageIndex The page position of the text block.
     * @param range     Range of the text.
     * @param pageRects The coordinates where this text block is found on the page.
     * @param annotation An annotation that was used to generate the text block.
     */
    private TextBlock(@NonNull String pageText, int pageIndex, @NonNull Range range, @NonNull List<RectF> pageRects,
            @Nullable AbstractAnnotation annotation) {
        // At least one rect is required because comparePosition unions these rects for ordering.
        if (pageRects.size() == 0) {
            throw new IllegalArgumentException("Provided pageRects list is empty. " +
                    "Cant't create a PSPDFTextBlock without at least one rect.");
        }

        this.text = pageText;
        this.pageIndex = pageIndex;
        this.range = range;
        // Wrapped read-only so callers cannot change the rects, though changes made through the
        // passed list still show.
        this.pageRects = Collections.unmodifiableList(pageRects);
        this.annotation = annotation;
    }

    @Override
    public int compareTo(@NonNull Object other) {
        // Throws ClassCastException when other is not a TextBlock.
        return comparePosition((TextBlock) other);
    }

    //region helper methods

    /**
     * This will compare the positions of 2 previously built {@link TextBlock} objects.
     * It will factor in the line height so 2 texts on the same line are being treated correctly.
     *
     * @param o Other {@link TextBlock} to compare with.
     * @return The difference between the 2 objects.
     */
    public final int comparePosition(@NonNull TextBlock o) {
        // Compare pages.
        if (o.pageIndex != pageIndex) return (pageIndex - o.pageIndex);
        // Text blocks that were not created from annotations are sorted by their range.
        if (annotation == null && o.annotation == null) {
            // Page blocks order by character offset; for example starts 40 and 12 give 28, so the
            // second comes first.
            return (range.getStartPosition() - o.range.getStartPosition());
        }

        // For text blocks created by annotations, compare by position.
        RectF rect1 = MathUtils.union(pageRects);
        // Mixed pairs, where only one block has an annotation, are also ordered by geometry here.
        RectF rect2 = MathUtils.union(o.pageRects);

        // If the rects are on the same line compare their left bounds.
        if (!(rect2.bottom > rect1.top) && !(rect1.bottom > rect2.top)) {
            // The cast truncates, so left edges less than one unit apart compare as 0.
            return (int) (rect1.left - rect2.left);
        }

        // Else just compare their top bounds.
        return (int) (rect2.top - rect1.top);
    }

    @Override
    public String toString() {
        // The annotation is left out of the string output.
        return "PSPDFTextBlock{" +
                "text='" + text + '\'' +
                ", pageIndex=" + pageIndex +
                ", range=" + range +
                ", pageRects=" + pageRects +
                '}';
    }

    //endregion

}
