package com.pspdfkit.utils;

/**
 * Insets of the four edges of a rectangle, such as the margins of a page, in PDF points.
 */
public final class EdgeInsets {

    public final float top;
    public final float left;
    public final float bottom;
    public final float right;

    /** No insets. */
    public EdgeInsets() {
        this(0f, 0f, 0f, 0f);
    }

    /**
     * The order is top, left, bottom, right, not the left, top, right, bottom of RectF.
     */
    public EdgeInsets(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
