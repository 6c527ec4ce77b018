/*
 * Draws a horizontal sample line through a LineDrawable, centred vertically in the bounds and
 * inset from both sides, using the given colour, width, border style, dash pattern and line ends.
 * When the drawable's state contains state_selected, draw first fills a rounded rectangle in the
 * plain colour and then strokes the line in a highlighted tint. onBoundsChange lays out the line
 * points and the rounded path, and onStateChange sets the selected flag that draw reads. mutate
 * returns a new instance with the same settings.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * {@link android.graphics.drawable.Drawable} used for drawing the annotation border.
 */
public final class AnnotationBorderDrawable extends Drawable {

    @ColorInt
    private final int                  color;
    /**
     * Passed to the line painter truncated to an int, so 2.7f becomes a 2 px stroke.
     */
    private final float                borderWidth;
    /**
     * Horizontal distance in pixels from each side of the bounds to the line ends, 8 dp for the
     * context's density.
     */
    private final int                  inset;
    /**
     * Inset in pixels of the rounded selection rectangle from every edge, 2 dp.
     */
    private final int                  pathInset;
    @NonNull
    private final Context              context;
    @Nullable
    private final List<Integer>        dashArray;
    @NonNull
    private final BorderStyle          borderStyle;
    @NonNull
    private final LineDrawable         borderPainter;
    @NonNull
    private final Paint                fillPaint;
    /**
     * Created once from LineDrawable.createPaint and handed to the painter on every draw.
     */
    @NonNull
    private       Paint                strokePaint;
    @NonNull
    private final Path                 roundRectPath;
    @NonNull
    private final LineEndType          startLineEnd;
    @NonNull
    private final LineEndType          endLineEnd;
    /**
     * One matrix shared by all instances and never changed here; draw passes it so the line is
     * drawn with no extra transform.
     */
    private static final Matrix identityMatrix = new Matrix();

    /**
     * Written by onStateChange and read by draw to pick the fill and tint.
     */
    private boolean selected;

    /**
     * Constructs annotation border drawable object.
     *
     * @param context     Context.
     * @param color       Color to use for border and background in selected state.
     * @param borderWidth Desired width of the border stroke.
     */
    public AnnotationBorderDrawable(@NonNull final Context context,
            @ColorInt final int color,
            final float borderWidth,
            @NonNull final LineEndType startLineEnd,
            @NonNull final LineEndType endLineEnd) {
        // Delegates with SOLID and a null dash array, so no dash validation is needed on this
        // path.
        this(context, color, borderWidth, BorderStyle.SOLID, null, startLineEnd, endLineEnd);
    }

    /**
     * Uses NONE for both line ends. A DASHED style needs at least two dash entries; the check runs
     * only after the private constructor has already filled every field.
     */
    public AnnotationBorderDrawable(@NonNull final Context context,
            @ColorInt final int color,
            final float borderWidth,
            @NonNull final BorderStyle borderStyle,
            @Nullable final List<Integer> dashArray) {
        this(context, color, borderWidth, borderStyle, dashArray, LineEndType.NONE, LineEndType.NONE);

        if (borderStyle == BorderStyle.DASHED && (dashArray == null || dashArray.size() < 2)) {
            throw new IllegalArgumentException(
                    "You need to specify dash array when at least 2 elements when using DASHED border style.");
        }
    }

    private AnnotationBorderDrawable(@NonNull final Context context,
            @ColorInt final int color,
            final float borderWidth,
            @NonNull final BorderStyle borderStyle,
            @Nullable final List<Integer> dashArray,
            @NonNull final LineEndType startLineEnd,
            @NonNull final LineEndType endLineEnd) {
        this.context = context;
        this.color = color;
        this.borderWidth = borderWidth;
        this.borderStyle = borderStyle;
        this.dashArray = dashArray;
        this.startLineEnd = startLineEnd;
        this.endLineEnd = endLineEnd;
        strokePaint = LineDrawable.createPaint();

        borderPainter = new LineDrawable();
        borderPainter.color = color;
        // Truncates the float width, for example 3.9f becomes 3.
        borderPainter.width = (int) borderWidth;
        borderPainter.borderStyle = this.borderStyle;
        borderPainter.dashPattern = this.dashArray;
        borderPainter.lineEndTypes = new Pair<LineEndType, LineEndType>(this.startLineEnd, this.endLineEnd);

        roundRectPath = new Path();

        // dpToPx converts density-independent units to pixels, so both insets scale with screen
        // density.
        inset = ViewUtils.dpToPx(context, 8);
        pathInset = ViewUtils.dpToPx(context, 2);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // The fill uses the unmodified colour; it is painted only while selected, under the tinted
        // line.
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @NonNull
    @Override
    public Drawable mutate() {
        // Builds a new instance instead of returning this, so the copy has its own paints, path
        // and painter, and starts unselected until its state is set.
        return new AnnotationBorderDrawable(context, color, borderWidth, borderStyle, dashArray, startLineEnd, endLineEnd);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        // Empty or negative bounds leave the line points and path at their previous values.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        // Update line position.
        int centerY = bounds.height() / 2;
        // Coordinates are relative to the bounds origin, not bounds.left or top. With a 200 x 40
        // px bounds and an 8 dp inset of 16 px, the line runs from (16, 20) to (184, 20).
        borderPainter.setPoints(inset, centerY, bounds.width() - inset, centerY);

        // Update the path to fit the selected state.
        roundRectPath.reset();
        // The corner radius is 4 raw pixels, not dp.
        roundRectPath.addRoundRect(
                new RectF(pathInset, pathInset, bounds.width() - pathInset, bounds.height() - pathInset), 4, 4,
                Path.Direction.CW);
        roundRectPath.setFillType(Path.FillType.EVEN_ODD);

        invalidateSelf();
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        if (selected) {
            // The highlight tint is recomputed on each draw while selected, and the painter's
            // colour is reset to the plain colour once selection ends.
            final int tintColor = ColorUtils.getHighlightedColor(context, color);
            borderPainter.color = tintColor;
            canvas.drawPath(roundRectPath, fillPaint);
        } else {
            borderPainter.color = color;
        }

        // The line is drawn after the fill, so it always lies on top of the selection background.
        borderPainter.draw(canvas, strokePaint, identityMatrix, 1.0f);
    }

    @Override
    public void setAlpha(final int alpha) {
        // Not supported.
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        // Not supported.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework pass state arrays to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        boolean isSelected = false;
        for (int stateValue : state) {
            if (stateValue == android.R.attr.state_selected) {
                isSelected = true;
                break;
            }
        }
        // True only when selection actually flips, which tells the caller that the appearance
        // changed; repeated identical states return false.
        final boolean stateChanged = isSelected != selected;
        selected = isSelected;
        return stateChanged;
    }
}
