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
        // Checked after the right edge so the left edge wins for a rect wider than the bounds:
        // rect 0..100 in bounds 10..50 moves by +10 to 10..110.
        if (rect.left + dx < bounds.left) dx = bounds.left - rect.left;
        float dy = 0;
        if (rect.bottom > bounds.bottom) dy = bounds.bottom - rect.bottom;
        // Same rule for y: the top edge wins for a rect taller than the bounds.
        if (rect.top + dy < bounds.top) dy = bounds.top - rect.top;
        rect.offset(dx, dy);
    }

    /**
     * A rect in PDF coordinates (top above bottom) of the size, centred on the point.
     */
    @NonNull
    public static RectF createRect(float centerX, float centerY, float width, float height) {
        // Top is the larger y: centre (10, 10) and size 4 x 2 give left 8, top 11, right 12,
        // bottom 9.
        return new RectF(centerX - width / 2, centerY + height / 2, centerX + width / 2, centerY - height / 2);
    }

    /**
     * Moves the rect so it lies inside the bounds, keeping its size; both may be in view
     * coordinates (top above bottom on screen) or PDF coordinates (top above bottom on the page).
     */
    public static void clipTo(@NonNull RectF rect, @NonNull RectF bounds) {
        RectF sortedRect = new RectF(rect);
        // Sorted copies let constrainTo compare edges the same way in either coordinate system.
        sortedRect.sort();
        RectF sortedBounds = new RectF(bounds);
        sortedBounds.sort();
        float left = sortedRect.left;
        float top = sortedRect.top;
        constrainTo(sortedRect, sortedBounds);
        // Only the offset is carried back, so the rect keeps its own edge order.
        rect.offset(sortedRect.left - left, sortedRect.top - top);
    }

    /** Moves each edge of the rect by the matching value of the deltas. */
    public static void applyInsets(@NonNull RectF rect, @NonNull RectF deltas) {
        // Each delta is added: to shrink a sorted rect by 2 on every side, pass left 2, top 2,
        // right -2, bottom -2.
        rect.left += deltas.left;
        rect.top += deltas.top;
        rect.right += deltas.right;
        rect.bottom += deltas.bottom;
    }

    @NonNull
    public static PointF getCenter(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }
}
