package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.graphics.drawable.Drawable;

/**
 * A colour shown as a filled circle inside a ring of the border colour.
 */
public final class ColorIconDrawable extends Drawable {

    @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int innerSize;
    private final int outerSize;

    public ColorIconDrawable(@NonNull Context context, @ColorInt int borderColor, @ColorInt int color) {
        this(context, borderColor, color, 20, 24);
    }

    /** The sizes, in dp, are the diameters of the colour circle and of the ring around it. */
    public ColorIconDrawable(@NonNull Context context, @ColorInt int borderColor, @ColorInt int color, int innerSizeDp, int outerSizeDp) {
        fillPaint.setColor(color);
        borderPaint.setColor(borderColor);
        innerSize = ViewUtils.dpToPx(context, innerSizeDp);
        outerSize = ViewUtils.dpToPx(context, outerSizeDp);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().exactCenterY();
        canvas.drawCircle(centerX, centerY, outerSize / 2f, borderPaint);
        canvas.drawCircle(centerX, centerY, innerSize / 2f, fillPaint);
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
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
