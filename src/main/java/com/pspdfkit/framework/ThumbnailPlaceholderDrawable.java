package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;

/**
 * Stands in for a page thumbnail until it is rendered: a plain area of the page's background
 * colour, of the thumbnail's size.
 */
public final class ThumbnailPlaceholderDrawable extends ColorDrawable {

    private final int width;
    private final int height;

    public ThumbnailPlaceholderDrawable(@ColorInt int color, int width, int height) {
        super(color);
        this.width = width;
        this.height = height;
    }

    /**
     * A plain ColorDrawable has no intrinsic size. Reporting the thumbnail's size makes a
     * wrap-content ImageView take the same size now as it will once the thumbnail replaces this.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
