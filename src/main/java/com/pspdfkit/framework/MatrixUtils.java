/*
 * Applies android.graphics.Matrix transforms and their inverses to points, point lists, lengths
 * and rectangles, either mutating the passed object in place or copying into a destination first.
 * Single points go through mapPointInPlace, which reuses one static two-float buffer under a lock.
 * Each inverse variant inverts into a fresh Matrix; for a singular matrix, invert returns false
 * and leaves that Matrix as identity, so the inverse mapping does nothing. createFitMatrix builds
 * a scale-then-translate matrix between two rectangles.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Matrix utilities.
 */
public final class MatrixUtils {
    /**
     * Shared by every caller; the synchronized block in mapPointInPlace keeps concurrent threads
     * from overwriting each other's coordinates.
     */
    private static final float[] scratch = new float[2];

    static public void transformPointTo(@NonNull final PointF src, @NonNull PointF dst,
                                        @NonNull final Matrix matrix) {
        dst.set(src);
        mapPointInPlace(dst, matrix);
    }

    static public void transformPoint(@NonNull PointF point,
                                      @NonNull final Matrix matrix) {
        mapPointInPlace(point, matrix);
    }

    static public void inverseTransformPoint(@NonNull PointF point,
                                             @NonNull final Matrix matrix) {
        final Matrix inverse = new Matrix();
        matrix.invert(inverse);
        mapPointInPlace(point, inverse);
    }

    static public void inverseTransformPoints(@NonNull final List<PointF> points,
                                              @NonNull final Matrix matrix) {
        final Matrix inverse = new Matrix();
        matrix.invert(inverse);
        for (PointF point : points) {
            mapPointInPlace(point, inverse);
        }
    }

    static private void mapPointInPlace(@NonNull PointF p, @NonNull final Matrix matrix) {
        synchronized (scratch) {
            scratch[0] = p.x;
            scratch[1] = p.y;
            matrix.mapPoints(scratch);
            p.x = scratch[0];
            p.y = scratch[1];
        }
    }

    static public float transformLength(float length,
                                        @NonNull final Matrix matrix) {
        return scaleLength(length, matrix);
    }

    static public float inverseTransformLength(float length,
                                               @NonNull final Matrix matrix) {
        final Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return scaleLength(length, inverse);
    }

    static public float scaleLength(float length,
                                    @NonNull final Matrix matrix) {
        final float[] v = new float[9];
        matrix.getValues(v);
        // Only the x scale is read, e.g. a matrix scaling by 2 turns length 5 into 10; y scale and
        // skew are not considered.
        return length * v[Matrix.MSCALE_X];
    }

    static public void inverseTransformRect(@NonNull RectF rect, @NonNull final Matrix matrix) {
        final Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(rect);
        // mapRect returns a sorted rect with top no greater than bottom; the swap leaves top
        // holding the larger y, e.g. top 10 and bottom 50 become top 50 and bottom 10. The forward
        // transformRect does not swap.
        final float temp = rect.bottom;
        rect.bottom = rect.top;
        rect.top = temp;
    }

    static public void inverseTransformRectTo(@NonNull final RectF src, @NonNull RectF dst,
                                              @NonNull final Matrix matrix) {
        dst.set(src);
        inverseTransformRect(dst, matrix);
    }

    static public void transformRect(@NonNull RectF rect, @NonNull final Matrix matrix) {
        matrix.mapRect(rect);
    }

    static public void transformRectTo(@NonNull final RectF src, @NonNull RectF dst,
                                       @NonNull final Matrix matrix) {
        dst.set(src);
        matrix.mapRect(dst);
    }

    /**
     * Creates a matrix that maps the second rect onto the first, aligned at the left and bottom edges.
     */
    static public Matrix createFitMatrix(@NonNull RectF first, @NonNull RectF second) {
        // Example: first has left 10, bottom 110 and size 200 by 100, second has left 0, bottom 50
        // and size 100 by 50, giving scales 2 and 2 and translation (10, 10), so second's corner
        // (0, 50) lands on (10, 110). A second rect of zero width or height yields an infinite or
        // NaN scale.
        final float xScale = first.width() / second.width();
        final float yScale = first.height() / second.height();
        final Matrix transformation = new Matrix();
        transformation.setScale(xScale, yScale);
        transformation.postTranslate(
                first.left - second.left * xScale,
                first.bottom - second.bottom * yScale
        );
        return transformation;
    }

}
