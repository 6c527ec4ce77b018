package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.BufferTable;

import java.util.List;

/**
 * This class is used for all text markup annotations which are annotations that markup text like the
 * {@link HighlightAnnotation} annotation,{@link StrikeOutAnnotation}, {@link UnderlineAnnotation} or
 * {@link SquigglyAnnotation}.
 */
public abstract class TextMarkupAnnotation extends AbstractAnnotation {

    /**
     * Base class for text markup types. Subclasses store their rectangles under key 5000.
     */
    protected TextMarkupAnnotation(@NonNull BufferTable pTable) {
        super(pTable);
    }

    protected TextMarkupAnnotation(final int pageIndex) {
        super(pageIndex);
    }

    /**
     * Returns rectangles set by {@link TextMarkupAnnotation#setRects(List)}.
     *
     * @return The rectangles to be highlighted.
     */
    @Nullable
    public abstract List<RectF> getRects();

    /**
     * Sets the rectangles to be highlighted.
     *
     * @param rects The rectangles that are highlighted.
     */
    public abstract void setRects(@Nullable List<RectF> rects);

    /**
     * Left empty: the markup rectangles are not rescaled when the bounds change.
     */
    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {
    }
}
