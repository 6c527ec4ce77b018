package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LineEndType;

/**
 * Helpers for the shapes at the ends of lines.
 */
public final class LineEndingUtils {

    private LineEndingUtils() {
    }

    /**
     * Whether the line is drawn right up to its end point with this end shape. Closed arrows are
     * filled triangles along the line, so the line stops at their base.
     */
    public static boolean doesNotShortenLine(@NonNull LineEndType lineEnd) {
        // Only the two closed arrows return false; any other end shape, none included, lets the
        // line reach its end point.
        return lineEnd != LineEndType.CLOSED_ARROW && lineEnd != LineEndType.REVERSE_CLOSED_ARROW;
    }
}
