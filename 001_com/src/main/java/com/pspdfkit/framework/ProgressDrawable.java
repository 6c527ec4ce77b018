package com.pspdfkit.framework;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate progress ring: an arc turning on a filled disc, drawn in the ring's colours.
 */
public final class ProgressDrawable extends Drawable implements Animatable {

    /** The look of the ring. */
    public static final class Ring {
        @ColorInt public int backgroundColor;
        @NonNull int[] colors = new int[]{0xFF000000};
        public int colorIndex;

        public void setColors(@NonNull int[] colors) {
            this.colors = colors;
            colorIndex = 0;
        }
    }

    @NonNull public final Ring ring = new Ring();
    @NonNull private final View parent;
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final RectF arcBounds = new RectF();
    private final float strokeWidth;
    private final int size;
    @Nullable private ValueAnimator animator;
    private float rotation;
    private int alpha = 255;

    public ProgressDrawable(@NonNull Context context, @NonNull View parent) {
        this.parent = parent;
        strokeWidth = ViewUtils.dpToPx(context, 3f);
        size = ViewUtils.dpToPx(context, 40);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().exactCenterY();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ring.backgroundColor);
        paint.setAlpha(Math.min(alpha, paint.getAlpha()));
        canvas.drawCircle(centerX, centerY, radius, paint);
        float inset = strokeWidth * 2;
        arcBounds.set(centerX - radius + inset, centerY - radius + inset, centerX + radius - inset, centerY + radius - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ring.colors[ring.colorIndex % ring.colors.length]);
        paint.setAlpha(alpha);
        canvas.drawArc(arcBounds, rotation, 270, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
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
        stop();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                parent.invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }
}
