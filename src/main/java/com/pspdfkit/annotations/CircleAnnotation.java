package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.BufferTable;

/**
 * The circle annotation displays a circle on a specified page.
 */
public class CircleAnnotation extends ShapeAnnotation {

    /**
     * Creates a new circle annotation from the specified values.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param bbRect    The bounding box rectangle in PDF user space for the annotation.
     */
    public CircleAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect) {
        // The bounding box is stored straight away, so this annotation has a size and position
        // before it is attached.
        super(pageIndex);
        properties.setRect(bbRect);
    }

    /**
     * Builds the annotation from an existing buffer table and keeps whatever properties that table
     * holds.
     */
    public CircleAnnotation(@NonNull BufferTable pTable) {
        super(pTable);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.CIRCLE;
    }

    /**
     * Left empty on purpose: a circle has no inner points, so it has nothing to rescale when its
     * bounds change.
     */
    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {
    }
}
