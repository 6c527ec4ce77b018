package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * An image to place on a page as a stamp, with its size in pixels.
 */
final class PageInfo {

    @NonNull final Bitmap content;
    final int width;
    final int height;

    PageInfo(@NonNull Bitmap content) {
        this.content = content;
        // The size is read once here and does not follow later changes to the bitmap.
        this.width = content.getWidth();
        this.height = content.getHeight();
    }
}
