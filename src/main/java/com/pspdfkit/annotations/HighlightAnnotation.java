package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.BufferTable;

import java.util.List;

/**
 * Text highlighting annotations allow for highlighting parts of a page with a color. This annotation is derived
 * from {@link TextMarkupAnnotation}. It can be set with quad points via
 * {@link HighlightAnnotation#setRects(java.util.List)}.
 */
public class HighlightAnnotation extends TextMarkupAnnotation {

    /**
     * Builds the annotation from an existing buffer table. Its rectangles are read from that table
     * on demand.
     */
    public HighlightAnnotation(@NonNull final BufferTable pTable) {
        super(pTable);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.HIGHLIGHT;
    }

    /**
     * Creates a new highlight annotation.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param rects     The rectangles to be highlighted.
     */
    public HighlightAnnotation(@IntRange(from = 0) final int pageIndex, @NonNull final List<RectF> rects) {
        super(pageIndex);
        // The rectangles go into the same key 5000 that getRects and setRects use. No push is done
        // here because the annotation is not attached yet.
        properties.setObject(5000, rects);
    }

    @Nullable
    @Override
    public List<RectF> getRects() {
        // Returns null when no rectangles have been stored.
        return properties.getValue(5000, List.class);
    }

    @Override
    public void setRects(@Nullable final List<RectF> rects) {
        properties.setObject(5000, rects);
        // The push is needed so an attached annotation picks up the new rectangles.
        pushProperties();
    }

}
