package com.pspdfkit.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A rendered page thumbnail. When the render took long enough to be seen waiting for, the
 * thumbnail fades in over the drawable shown before it; a quick render shows at once.
 */
public final class ThumbnailBitmapDrawable extends BitmapDrawable {

    private static final long FADE_DURATION_MS = 200;

    @Nullable private Drawable previous;
    /**
     * -1 means the fade has not started. It starts at the first draw, not at construction, so time
     * spent before the thumbnail is first drawn does not shorten the fade.
     */
    private long fadeStart = -1;

    public ThumbnailBitmapDrawable(@NonNull Resources resources, @NonNull Bitmap bitmap, @Nullable Drawable previous, boolean fadeIn) {
        super(resources, bitmap);
        // Without fadeIn the previous drawable is dropped, and draw takes the plain path from the
        // start.
        this.previous = fadeIn ? previous : null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (previous == null) {
            super.draw(canvas);
            return;
        }
        if (fadeStart < 0) {
            fadeStart = SystemClock.uptimeMillis();
        }
        // For example, 50 ms after the first draw the progress is 0.25, giving alpha 63.
        float progress = (SystemClock.uptimeMillis() - fadeStart) / (float) FADE_DURATION_MS;
        if (progress >= 1f) {
            // Dropping previous ends the fade for good; later draws go straight to the bitmap at
            // full alpha.
            previous = null;
            setAlpha(255);
            super.draw(canvas);
            return;
        }
        previous.setBounds(getBounds());
        previous.draw(canvas);
        setAlpha((int) (255 * progress));
        super.draw(canvas);
        // Asks for another frame, so the fade keeps running until progress reaches 1.
        invalidateSelf();
    }
}
