package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * Helpers for rects.
 */
public final class RectUtils {

    private RectUtils() {
    }

    /**
     * Moves the rect so it lies inside the bounds, keeping its size. A rect larger than the
     * bounds is aligned with their left or top edge.
     */
    public static void constrainTo(@NonNull RectF rect, @NonNull RectF bounds) {
        float dx = 0;
        if (rect.right > bounds.right) dx = bounds.right - rect.right;
        if (rect.left + dx < bounds.left) dx = bounds.left - rect.left;
        float dy = 0;
        if (rect.bottom > bounds.bottom) dy = bounds.bottom - rect.bottom;
        if (rect.top + dy < bounds.top) dy = bounds.top - rect.top;
        rect.offset(dx, dy);
    }

    @NonNull
    public static PointF getCenter(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }
}
