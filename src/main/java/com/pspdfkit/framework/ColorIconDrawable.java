/*
 * Draws a colour swatch as two concentric circles centred in the drawable's bounds. The larger
 * circle uses the border paint and the smaller one is painted over it with the fill paint, so the
 * border shows only as a ring. Both diameters are converted from dp to pixels once at construction
 * and are scaled uniformly at draw time to fit the bounds.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * A colour swatch icon: a filled circle inside a ring of the border colour.
 */
public final class ColorIconDrawable extends Drawable {

    @NonNull private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Diameter of the filled circle and of the ring around it, in pixels. */
    private final int innerSize;
    /**
     * Also serves as the intrinsic width and height.
     */
    private final int outerSize;

    /** A 24dp icon with a 20dp circle. */
    public ColorIconDrawable(@NonNull Context context, @ColorInt int borderColor, @ColorInt int color) {
        this(context, borderColor, color, 20, 24);
    }

    public ColorIconDrawable(@NonNull Context context, @ColorInt int borderColor, @ColorInt int color, int innerSizeDp, int outerSizeDp) {
        borderPaint.setColor(borderColor);
        fillPaint.setColor(color);
        innerSize = ViewUtils.dpToPx(context, innerSizeDp);
        outerSize = ViewUtils.dpToPx(context, outerSizeDp);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        final float cx = bounds.exactCenterX();
        final float cy = bounds.exactCenterY();
        // The shorter side decides the scale so both circles always fit. For example, bounds of 48
        // by 30 px with an outer size of 24 px give a scale of 1.25, an outer radius of 15 px and,
        // with a 20 px inner size, an inner radius of 12.5 px.
        final float scale = Math.min(bounds.width(), bounds.height()) / (float) outerSize;
        // The outer circle must be drawn first; otherwise it would cover the filled circle.
        canvas.drawCircle(cx, cy, outerSize * scale / 2f, borderPaint);
        canvas.drawCircle(cx, cy, innerSize * scale / 2f, fillPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return outerSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return outerSize;
    }

    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
        // Invalidating makes the new alpha show up on the next draw.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        borderPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circles stay transparent and alpha may be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
