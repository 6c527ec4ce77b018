package com.pspdfkit.framework;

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
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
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
            RectF sorted = new RectF(rect);
            sorted.sort();
            if (first) {
                result.set(sorted);
                first = false;
            } else {
                result.union(sorted);
            }
        }
        return result;
    }
}
