package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.BufferTable;

import java.util.List;

/**
 * An underline annotation underlines a piece of text with a line.
 * This annotation is derived from {@link TextMarkupAnnotation}. It can be
 * set with quad points via {@link UnderlineAnnotation#setRects(java.util.List)}.
 */
public class UnderlineAnnotation extends TextMarkupAnnotation {

    /**
     * Builds the annotation from an existing buffer table.
     */
    public UnderlineAnnotation(@NonNull final BufferTable pTable) {
        super(pTable);
    }

    /**
     * Creates a new underline annotation.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param rects     The rectangles to be underlined.
     */
    public UnderlineAnnotation(final int pageIndex, final List<RectF> rects) {
        super(pageIndex);
        // The rectangles use key 5000. No push is done because the annotation is not attached yet.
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
        return AnnotationType.UNDERLINE;
    }
}
