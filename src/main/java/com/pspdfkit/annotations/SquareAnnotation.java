package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.BufferTable;

/**
 * The square annotation displays a square on a specified page.
 */
public class SquareAnnotation extends ShapeAnnotation {

    /**
     * Creates a new square annotation from the specified values.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param bbRect    The bounding box rectangle in PDF user space for the annotation.
     */
    public SquareAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect) {
        // The bounding box is stored straight away, so this annotation has a size and position
        // before it is attached.
        super(pageIndex);
        properties.setRect(bbRect);
    }

    public SquareAnnotation(@NonNull BufferTable pTable) {
        super(pTable);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUARE;
    }

    /**
     * Left empty: a square has no inner points, so it has nothing to rescale.
     */
    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {
    }

}
