/*
 * Draws a spinner into its bounds: a filled disc in the ring's background colour, then a 270° arc
 * in the ring's current colour starting at the current rotation. start posts this drawable as a
 * Runnable through scheduleSelf; each run adds six degrees, invalidates itself and the optional
 * parent view, and posts itself again until stop clears running and unschedules it. The drawable's
 * own alpha scales both colours' alphas.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * An indeterminate progress spinner: a disc in the ring's background colour with an arc in the
 * ring's current colour turning around it while started.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_DELAY_MS = 16;
    /**
     * At one frame every 16 ms, a full turn takes 60 frames, about 960 ms.
     */
    private static final float DEGREES_PER_FRAME = 6f;
    private static final float ARC_SWEEP = 270f;

    /** Colours and stroke of the spinner. */
    public static final class Ring {
        public int backgroundColor = Color.TRANSPARENT;
        @NonNull int[] colors = new int[]{Color.BLACK};
        public int colorIndex;
        float strokeWidth;

        public void setColors(@NonNull int[] colors) {
            this.colors = colors;
            colorIndex = 0;
        }

        int getCurrentColor() {
            // The modulo keeps any colorIndex inside the array: with three colours, index 4 picks
            // the second.
            return colors[colorIndex % colors.length];
        }
    }

    @NonNull public final Ring ring = new Ring();
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final RectF arcBounds = new RectF();
    @Nullable private final View parent;
    private int alpha = 255;
    private float rotation;
    private boolean running;

    public ProgressDrawable(@NonNull Context context, @Nullable View parent) {
        this.parent = parent;
        // Three dp in pixels, e.g. 6 px at density 2.
        ring.strokeWidth = 3f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ring.backgroundColor);
        // Scales the colour's own alpha by the drawable's: a background alpha of 128 at drawable
        // alpha 128 gives 128 × 128 / 255 = 64.
        paint.setAlpha(Color.alpha(ring.backgroundColor) * alpha / 255);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);

        // The stroke is drawn centred on the arc, so insetting by one and a half strokes keeps it
        // inside the bounds: a 6 px stroke sits 9 px in, its outer edge 6 px in.
        float inset = ring.strokeWidth * 1.5f;
        arcBounds.set(bounds);
        arcBounds.inset(inset, inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring.strokeWidth);
        paint.setColor(ring.getCurrentColor());
        paint.setAlpha(Color.alpha(ring.getCurrentColor()) * alpha / 255);
        canvas.drawArc(arcBounds, rotation, ARC_SWEEP, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // A second frame chain would add its own six degrees per frame and double the speed.
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** One animation frame; frames stop coming once the drawable's view is detached. */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Kept in [0, 360) so the angle does not grow without bound.
        rotation = (rotation + DEGREES_PER_FRAME) % 360f;
        invalidateSelf();
        if (parent != null) {
            parent.invalidate();
        }
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
    }
}
