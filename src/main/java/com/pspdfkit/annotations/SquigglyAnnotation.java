package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.BufferTable;

import java.util.List;

/**
 * A squiggly annotation overlays a squiggly on a piece of text on a PDF page. This annotation is derived from {@link TextMarkupAnnotation}. It can be
 * set with quad points via {@link SquigglyAnnotation#setRects(java.util.List)}.
 */
public class SquigglyAnnotation extends TextMarkupAnnotation {

    /**
     * Builds the annotation from an existing buffer table.
     */
    public SquigglyAnnotation(@NonNull final BufferTable pTable) {
        super(pTable);
    }

    /**
     * Creates a new squiggly annotation.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param rects     The rectangles to be marked.
     */
    public SquigglyAnnotation(final int pageIndex, final List<RectF> rects) {
        super(pageIndex);
        // The rectangles use key 5000, the same key as the other text markup types. No push is
        // done here because the annotation is not attached yet.
        properties.setObject(5000, rects);
    }

    @Nullable
    @Override
    public List<RectF> getRects() {
        // Returns null when no rectangles are stored.
        return properties.getValue(5000, List.class);
    }

    @Override
    public void setRects(@Nullable final List<RectF> rects) {
        properties.setObject(5000, rects);
        // The push is needed so an attached annotation picks up the new rectangles.
        pushProperties();
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUIGGLY;
    }
}
