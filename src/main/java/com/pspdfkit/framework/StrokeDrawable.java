package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * Base for strokes whose color and width are kept in unscaled units; subclasses scale the width
 * when painting and record a state only for callers to read.
 */
public abstract class StrokeDrawable {

    /**
     * The state of this drawable, one of {@link StateFlags}.
     * <p>
     * The class itself does not use the value in any way: it is provided for clients to have easy access to the
     * state of drawables they handle.
     */
    @NonNull
    public int state;

    /** Color of this {@code StrokeDrawable}. */
    @ColorInt
    public int color;

    /** Width of this {@code StrokeDrawable}. */
    public int width;

    /** Possible {@code StrokeDrawable} states. */
    public static final class StateFlags {
        public static final int INITIAL = 1;
        public static final int DRAWING = 2;
        public static final int FINISHED = 3;
        /** Drawn into the handler's cached bitmap, so it need not be drawn on its own. */
        public static final int CACHED = 4;
        /**
         * Holds every valid state value; nothing in this class reads it.
         */
        private static final int[] ALL_STATES = new int[] { INITIAL, DRAWING, FINISHED, CACHED };
    }

    public StrokeDrawable(int color, int width) {
        // Every new drawable starts as INITIAL; nothing here moves it on, so callers advance the
        // state.
        state = StateFlags.INITIAL;
        this.color = color;
        this.width = width;
    }

    protected void applyPaint(@NonNull Paint paint, @NonNull Matrix matrix, float boundsScale) {
        paint.setColor(color);
        // The width is mapped through the matrix and then divided by boundsScale, e.g. width 4
        // under a 2x matrix with boundsScale 2 gives a stroke of 4.
        paint.setStrokeWidth(MatrixUtils.transformLength(width, matrix) / boundsScale);
    }

    /**
     * Add a point to this {@code StrokeDrawable}.
     * <p>
     * @param point Point to add to the drawable.
     * @param boundsScale By how much this drawable needs to be scaled.
     */
    public abstract void addPoint(PointF point, float boundsScale);

    /**
     * Draw the internal path of this drawable to the given {@code Canvas} with a given {@code Paint}.
     * <p>
     * @param canvas Canvas to draw the path to.
     * @param tmpPaint A {@code Paint} object used for drawing.
     * @param matrix Transformation matrix used to scale the stroke sizes.
     * @param boundsScale By how much this drawable needs to be scaled.
     */
    public abstract void draw(@NonNull Canvas canvas, @NonNull Paint tmpPaint, @NonNull Matrix matrix, float boundsScale);

    /**
     * Draw the internal path of this drawable to the given {@code Canvas} with a given {@code Paint}, scaling the
     * paint instead of the path.
     * <p>
     * @param canvas Canvas to draw the path to.
     * @param tmpPaint A {@code Paint} object used for drawing.
     * @param matrix Transformation matrix used to scale the stroke sizes.
     * @param boundsScale By how much this drawable needs to be scaled.
     */
    public abstract void drawInverse(@NonNull Canvas canvas, @NonNull Paint tmpPaint, @NonNull Matrix matrix, float boundsScale);
}
