package com.pspdfkit.utils;

import android.graphics.RectF;

/**
 * A width and a height, in PDF points for page sizes.
 */
public final class Size {

    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a rect at the origin with this size.
     */
    public RectF toRect() {
        return new RectF(0, 0, width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size that = (Size) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
        // bits hashed in hashCode.
        return Float.compare(width, that.width) == 0 && Float.compare(height, that.height) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same float bits that equals compares, so equal sizes get equal hashes.
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return "Size{" + width + " x " + height + "}";
    }
}
