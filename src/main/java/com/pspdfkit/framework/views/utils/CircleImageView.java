/*
 * Draws an image view as a circle centred in its bounds: the fill colour under the image, the
 * image clipped to the circle, and a border stroked on top. Each setter stores a colour or width
 * in a paint and invalidates, and onDraw rebuilds the circle from the current size on every frame.
 */
package com.pspdfkit.framework.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pspdfkit.framework.ViewUtils;

/**
 * An image view drawn as a circle: the background colour fills the circle, the image is clipped to
 * it, and an optional border rings it.
 */
public class CircleImageView extends AppCompatImageView {

    @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        // Both paints start transparent, so only the clipped image shows until a fill or border
        // colour is set.
        fillPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    /** Fills the circle (not the view's rectangle) with the colour. */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(@ColorInt int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidthDp(int widthDp) {
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), widthDp));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half the stroke comes off the radius so the border, centred on the circle's edge, stays
        // inside the view: a 100 by 80 view with a 4 pixel border gets radius 40 - 2 = 38, and its
        // stroke reaches out to 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f - borderPaint.getStrokeWidth() / 2f;
        // The path is reset first so circles from earlier frames, possibly of another size, do not
        // pile up in the clip.
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // The clip is undone before the border is drawn, or the half of the stroke lying past the
        // radius would be cut off.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderPaint.getStrokeWidth() > 0) {
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
        }
    }
}
