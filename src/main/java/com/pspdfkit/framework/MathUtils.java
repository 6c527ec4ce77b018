package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Small numeric helpers.
 */
public final class MathUtils {

    private MathUtils() {
    }

    public static int clamp(int value, int min, int max) {
        // If min is greater than max, min wins: clamp(5, 10, 0) returns 10.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Whether the value lies between 0 and the limit, both included. */
    public static boolean isInRange(float value, int limit) {
        return value >= 0 && value <= limit;
    }

    /**
     * The point where the line through (x1, y1) and (x2, y2) meets the line through (x3, y3) and
     * (x4, y4); for parallel lines, the first point.
     */
    @NonNull
    public static PointF getLineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Zero when the lines are parallel or either pair of points coincides; the first point is
        // then returned instead of dividing by zero.
        float denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (denominator == 0) {
            return new PointF(x1, y1);
        }
        // a and b are each line's cross product; e.g. (0,0)-(2,2) and (0,2)-(2,0) give a = 0, b =
        // -4, denominator -8 and the point (1, 1).
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        return new PointF((a * (x3 - x4) - (x1 - x2) * b) / denominator, (a * (y3 - y4) - (y1 - y2) * b) / denominator);
    }

    /**
     * Returns the union of the given rects, or an empty rect for an empty list. PDF rects have
     * top above bottom, so each rect is sorted before it is joined.
     */
    @NonNull
    public static RectF union(@NonNull List<RectF> rects) {
        RectF result = new RectF();
        boolean first = true;
        for (RectF rect : rects) {
            // Copied so sort() does not reorder the caller's rects.
            RectF sorted = new RectF(rect);
            sorted.sort();
            if (first) {
                // The first rect is taken as the start; an empty list leaves the result at all
                // zeros.
                result.set(sorted);
                first = false;
            } else {
                result.union(sorted);
            }
        }
        return result;
    }
}
