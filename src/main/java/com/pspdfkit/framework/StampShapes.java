package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Shapes and text layout helpers used to draw stamp annotations.
 */
final class StampShapes {

    /**
     * Candidate text sizes in points, used to find a font size which will fit to the
     * annotation's bounds.
     */
    private static final float[] TEXT_SIZES = {
            2, 4, 6, 8, 9, 10, 12, 14, 18, 20, 25, 30,
            35, 40, 45, 50, 55, 60, 70, 80, 90, 100, 110, 120, 130, 144
    };

    /**
     * Returns a check path that will be used by the checkmark stamp annotation.
     * @return A check path.
     */
    @NonNull
    public static Path getCheckPath() {
        // Coordinates lie in a 0 to 100 box with y pointing up. StampDrawable.buildPaths scales
        // and flips the path into the bounds.
        Path path = new Path();
        path.moveTo(15.51f, 50.08f);
        path.lineTo(5.5f, 43.47f);
        path.lineTo(30.7f, 6.52f);
        path.lineTo(60.07f, 45.67f);
        path.lineTo(95.49f, 84.17f);
        path.lineTo(78.69f, 93.38f);
        path.lineTo(30.7f, 32.84f);
        path.lineTo(21.1f, 56.53f);
        path.close();
        return path;
    }

    /**
     * Returns a cross path that will be used by the cross stamp annotation.
     * @return A cross path.
     */
    @NonNull
    public static Path getCrossPath() {
        Path path = new Path();
        path.moveTo(6.5f, 20.01f);
        path.lineTo(37.21f, 49.5f);
        path.lineTo(6.5f, 80.21f);
        path.lineTo(18.79f, 92.5f);
        path.lineTo(49.5f, 61.79f);
        path.lineTo(80.21f, 92.5f);
        path.lineTo(92.5f, 80.21f);
        path.lineTo(61.79f, 49.5f);
        path.lineTo(92.5f, 20.01f);
        path.lineTo(80.21f, 6.5f);
        path.lineTo(49.5f, 37.21f);
        path.lineTo(18.79f, 6.5f);
        path.close();
        return path;
    }

    /**
     * Create a path to be used as the for signature stamps. This path basically looks like
     * a rectangle, but the left side is similar to the arrow of a tag.
     *
     * If the stroke is set to 0, the returned path is the path for the filling. Otherwise,
     * the returned path is for the stroke reaching the given distance into the rectangle.
     *
     * @param rect The rectangle that bounds this painter path.
     * @param rx Radius for the rectangle corners, clamped to half rect.width().
     * @param ry Radius for the rectangle corners, clamped to half rect.height().
     * @param stroke The width of the stroke which will be added to the rectangle.
     *
     * @return A painter path for the tag.
     */
    @NonNull
    public static Path createTagPath(@NonNull RectF rect, float rx, float ry, float stroke) {
        final float l = rect.left, t = rect.top, r = rect.right, b = rect.bottom;
        final float width = r - l, height = b - t;

        // Clamping keeps the corner curves from overlapping on small rectangles.
        rx = MathUtils.clamp(rx, 0f, width  / 2f);
        ry = MathUtils.clamp(ry, 0f, height / 2f);

        // Must match the width / 5 text offset in StampDrawable, so the text clears the arrow.
        final float tagIndent = rect.width() / 5f;
        final float left = l, right = rect.right, top = rect.top, bottom = rect.bottom;
        final float centerHeight = rect.top + (height / 2f);

        // A stroke of 0 is the signal to return the filled outline, not the border.
        if (stroke == 0) {
            // Draw the outline of the whole shape.
            final Path path = new Path();
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(left, centerHeight);
            path.lineTo(left + tagIndent, top);
            path.lineTo(right - rx, top);
            path.rQuadTo(rx, 0, rx, ry);
            path.lineTo(right, bottom - ry);
            path.rQuadTo(0, ry, -rx, ry);
            path.lineTo(left + tagIndent, bottom);
            path.lineTo(left, centerHeight);
            path.close();
            return path;
        } else {
            // Build the stroke, made of the arrow part and the rectangle part.
            final float width2 = (float) (stroke * Math.sqrt(2));
            final Path hole = new Path();
            hole.moveTo(left, centerHeight);
            hole.lineTo(left + tagIndent, top);
            hole.lineTo(left + tagIndent + width2, top);
            hole.lineTo(left + width2, centerHeight);
            hole.lineTo(left + tagIndent + width2, bottom);
            hole.lineTo(left + tagIndent, bottom);
            hole.lineTo(left, centerHeight);
            hole.close();

            final Path shell = new Path();
            shell.moveTo(left + tagIndent, top);
            shell.lineTo(right - rx, top);
            shell.rQuadTo(rx, 0, rx, ry);
            shell.lineTo(right, bottom - ry);
            shell.rQuadTo(0, ry, -rx, ry);
            shell.lineTo(left + tagIndent, bottom);
            shell.lineTo(left + tagIndent, bottom - stroke);

            // The inner corners use radii reduced by the stroke, so they follow the outer corners
            // at a constant distance.
            final float xstrokeN = rx - stroke, ystrokeN = ry - stroke;
            shell.lineTo(right - stroke - xstrokeN, bottom - stroke);
            shell.rQuadTo(xstrokeN, 0, xstrokeN, -ystrokeN);
            shell.lineTo(right - stroke, top + stroke + ystrokeN);
            shell.rQuadTo(0, -ystrokeN, -xstrokeN, -ystrokeN);
            shell.lineTo(left + tagIndent, top + stroke);
            shell.lineTo(left + tagIndent, top);
            shell.close();

            final Path path = new Path();
            path.setFillType(Path.FillType.WINDING);
            // Both parts are added with WINDING, so where they overlap the area is filled once,
            // not cut out.
            path.addPath(hole);
            path.addPath(shell);
            return path;
        }
    }

    /**
     * Returns the text size that is large as big as possible, but fits into the width and height.
     *
     * @param text The string we want to fit into the containing area.
     * @param paint The paint object for drawing the text.
     * @param width The width of the containing area.
     * @param height The height of the containing area.
     * @return The title size so that the text fits into the bounds.
     */
    public static float findFittingTextSize(
            @NonNull String text, @NonNull Paint paint, float width, float height, @NonNull DisplayMetrics displayMetrics) {
        // No font can be found if we don't have an area to draw in.
        if (width <= 0 || height <= 0) return 0;

        final Rect rect = new Rect();
        // Binary search over TEXT_SIZES, which must stay in ascending order. If no size fits,
        // bestIndex stays 0 and the smallest size is returned anyway.
        int lo = 0, hi = TEXT_SIZES.length - 1, mi = (hi + lo) / 2;
        int bestIndex = 0;
        while (lo <= hi)
        {
            // Update the text size and measure the text.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, TEXT_SIZES[mi], displayMetrics));
            paint.getTextBounds(text, 0, text.length(), rect);
            final int w = rect.width();
            final int h = rect.height();

            // Text that is exactly as wide or tall as the area counts as too large.
            if (w >= width || h >= height)
            {
                // The text is too tall or wide, the text must be smaller.
                hi = mi - 1;
                mi = (lo + hi) / 2;
            }
            else
            {
                // The text fits. Remember this size, then try to go larger.
                bestIndex = mi;
                lo = mi + 1;
                mi = (lo + hi) / 2;
            }
        }

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, TEXT_SIZES[bestIndex], displayMetrics);
    }

    /**
     * Adjust rectangle so the text drawn in the rect will be centered in it.
     *
     * Be aware that the actual rectangle will be changed.
     *
     * @param text The text drawn in the paint.
     * @param rect The rectangle that is used to draw the text.
     * @param paint The paint used to measure the text.
     */
    public static void centerTextInRect(@NonNull String text, @NonNull RectF rect, @NonNull Paint paint) {
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The insets are truncated to whole pixels. Text larger than the rect leaves the rect
        // unchanged.
        rect.inset(
                (int)Math.max(0, (rect.width() - bounds.width()) / 2),
                (int)Math.max(0, (rect.height() - bounds.height()) / 2));
    }

}
