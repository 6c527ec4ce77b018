package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.utils.StampType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A drawable implementation that draws stamp annotations.
 *
 * The annotation can't be changed once the drawable is created.
 */
public final class StampDrawable extends Drawable {

    /**
     * Constants representing the style of a stamp.
     */
    static final class StampStyle {
        /**
         * Numeric style codes. STATE_CUSTOM is also what any stamp gets when it matches none of
         * the other styles.
         */
        public static final int STATE_ACCEPTED = 1;
        public static final int STATE_REJECTED = 2;
        public static final int STATE_SIGNATURE = 3;
        public static final int STATE_CUSTOM = 4;

        private static final int[] STATES = {STATE_ACCEPTED, STATE_REJECTED, STATE_SIGNATURE, STATE_CUSTOM};

        public static int[] getValues() {
            // Returns a copy, so callers cannot change the shared STATES array.
            return STATES.clone();
        }
    }

    /** These types of stamps can be used as signatures. */
    private static final Set<StampType> SIGNATURE_TYPES = new HashSet<>(Arrays.asList(StampType.INITIAL_HERE, StampType.SIGN_HERE, StampType.WITNESS));

    /** Colors used to draw the different stamp types. */
    private static final Map<StampType, Integer> STATUS_COLORS;

    static {
        // getStampColor looks colors up here only when the annotation has no color of its own.
        // Types missing from this map fall back to a fixed default color.
        STATUS_COLORS = new HashMap<>();
        STATUS_COLORS.put(StampType.APPROVED, 0xFF35581A);
        STATUS_COLORS.put(StampType.COMPLETED, 0xFF35581A);
        STATUS_COLORS.put(StampType.FINAL, 0xFF35581A);
        STATUS_COLORS.put(StampType.VOID, 0xFF7A000E);
        STATUS_COLORS.put(StampType.NOT_APPROVED, 0xFF7A000E);
        STATUS_COLORS.put(StampType.REJECTED, 0xFF7A000E);
        STATUS_COLORS.put(StampType.INITIAL_HERE, 0xFF32246D);
        STATUS_COLORS.put(StampType.SIGN_HERE, 0xFF58000A);
        STATUS_COLORS.put(StampType.WITNESS, 0xFFC9A043);
        STATUS_COLORS.put(StampType.CUSTOM, Color.rgb(66, 66, 66));
    }

    /**
     * The typefaces used.
     *
     * They are created once and shared by all stamp drawables.
     */
    @NonNull private static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    /**
     * Chosen by createTextPaint when the stamp type reports isBold().
     */
    @NonNull private static final Typeface boldItalicTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);

    /** The annotation this drawable displays. */
    @NonNull private final StampAnnotation annotation;

    /** The lower-cased stamp name, used to determine the stamp type. */
    @NonNull private final String stampText;

    /** Draw style for this stamp. */
    @NonNull private final int stampStyle;

    /** The path for the filling. */
    @Nullable private Path fillPath;
    /** The paint for the filling. */
    private Paint fillPaint;

    /** The path for the outer border stroke. */
    @Nullable private Path strokePath;
    /** The paint for the outer border stroke. */
    private Paint strokePaint;

    /** The paint for the upper text. */
    private Paint textPaint;
    /** The rectangle to draw the upper text in. */
    private RectF textRect;
    /** The paint for the lower subtext. */
    private Paint subtextPaint;
    /** The rectangle to draw the lower subtext in. */
    private RectF subtextRect;

    /** Padding to be left at the left and right side of the content. */
    private float horizontalPadding;
    /** Padding to be left at the top and bottom of the content. */
    private float verticalPadding;
    /** Additional padding to be left at the top and bottom of the subtext. */
    private float subtextPadding;
    /** Maximum height of the subtext area. */
    private float maxSubtextHeight;

    /** Define how round the corners of the stamp annotation should be. */
    private float cornerRadius;
    /** The width of the outer border stroke. */
    private float strokeWidth;

    /** The display metics used to compute the text size. */
    @NonNull private final DisplayMetrics displayMetrics;

    /** The annotation intrinsic equivalent on screen width. */
    private int intrinsicWidth = -1;

    /** The annotation intrinsic equivalent on screen height. */
    private int intrinsicHeight = -1;

    /**
     * Create a drawable with a fixed stamp annotation.
     *
     * @param context This context is used to calculate display metrics.
     * @param annotation The annotation that should be drawn. Image stamps are not supported.
     */
    public StampDrawable(@NonNull Context context, @NonNull StampAnnotation annotation) {
        // A stamp without a creator string is treated as an image stamp and rejected here. Every
        // other code path relies on the creator being non-null.
        final String creator = annotation.getCreator();
        if (creator == null) {
            throw new IllegalArgumentException("StampDrawable can't be used with image stamps.");
        }

        this.annotation = annotation;
        // Lower-cased with Locale.US so that matching stamp names does not depend on the device
        // locale.
        this.stampText = creator.toLowerCase(Locale.US);
        // "accepted" and "rejected" get the check or cross symbol only when they have no subtext.
        // With subtext they fall through and are drawn as text stamps.
        if (stampText.equals("accepted") && annotation.getSubject2() == null)
            stampStyle = StampStyle.STATE_ACCEPTED;
        else if (stampText.equals("rejected") && annotation.getSubject2() == null)
            stampStyle = StampStyle.STATE_REJECTED;
        else if (SIGNATURE_TYPES.contains(StampType.fromString(stampText)))
            stampStyle = StampStyle.STATE_SIGNATURE;
        else
            stampStyle = StampStyle.STATE_CUSTOM;

        // Load dimensions.
        cornerRadius = ViewUtils.dpToPx(context, 6f);
        strokeWidth = ViewUtils.dpToPx(context, 1f);
        horizontalPadding = ViewUtils.dpToPx(context, 6f);
        verticalPadding = ViewUtils.dpToPx(context, 4f);
        subtextPadding = ViewUtils.dpToPx(context, 2f);
        // Kept so that StampShapes can turn point sizes into pixels.
        displayMetrics = context.getResources().getDisplayMetrics();
        maxSubtextHeight = ViewUtils.dpToPx(context, 26f);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // With empty bounds the previously built paths and paints stay unchanged, so draw keeps
        // showing the last valid layout.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            // Ignore empty bounds.
            return;
        }

        if (getBounds().width() <= 0 || getBounds().height() <= 0) {
            // Ignore empty bounds.
            return;
        }

        switch (stampStyle) {
            case StampStyle.STATE_ACCEPTED:
                // StampShapes returns a new Path on every call, so transforming it in buildPaths
                // never stacks scales from earlier bounds changes.
                buildPaths(StampShapes.getCheckPath(), 0xFF35581A);
                break;
            case StampStyle.STATE_REJECTED:
                buildPaths(StampShapes.getCrossPath(), 0xFF7A000E);
                break;
            case StampStyle.STATE_SIGNATURE:
            default:
                // Signature and custom stamps are drawn as a shape with their text.
                final boolean signature = (stampStyle == StampStyle.STATE_SIGNATURE);
                final int fillColor = getStampColor();
                // The fill is drawn at half alpha. The border uses a fill-style paint with full
                // color, because strokePath is a filled ring and not a stroked line.
                fillPaint = createFillPaint(ColorUtils.withAlpha(fillColor, 0.5f));
                strokePaint = createFillPaint(fillColor);

                // Draw rounded corners around shape.
                RectF bb = new RectF(getBounds());
                final float rx = cornerRadius;
                final float ry = cornerRadius;
                final float sw = strokeWidth;

                if (signature) {
                    // The fill corner radius is a third of the stroke larger than the border's.
                    // For example, a 6 px radius and a 1 px stroke give 6.33 px. A stroke of 0
                    // makes createTagPath return the filled outline instead of a border.
                    fillPath = StampShapes.createTagPath(bb, rx + sw / 3f, ry + sw / 3f, 0.f);
                    strokePath = StampShapes.createTagPath(bb, rx, ry, sw);
                } else {
                    fillPath = new Path();
                    fillPath.addRoundRect(bb, rx + sw / 3f, ry + sw / 3f, Path.Direction.CW);
                    // EVEN_ODD lets the inner rectangle added to strokePath subtract from the
                    // outer one.
                    fillPath.setFillType(Path.FillType.EVEN_ODD);

                    strokePath = new Path();
                    strokePath.addRoundRect(bb, rx, ry, Path.Direction.CW);
                    strokePath.setFillType(Path.FillType.EVEN_ODD);

                    // Cut out the inner area so only the border remains.
                    RectF hole = new RectF(bb);
                    hole.inset(sw, sw);
                    // If the stroke is wider than the bounds, no hole is added and the whole
                    // rectangle is filled in the border color.
                    if (hole.width() > 0 && hole.height() > 0) {
                        strokePath.addRoundRect(hole, rx - sw, ry - sw, Path.Direction.CW);
                    }
                }
                // Text is laid out inside the border's centerline, half a stroke in from each
                // edge.
                bb.inset(strokeWidth / 2f, strokeWidth / 2f);

                // Calculate text positions.
                final RectF fullRect = bb; // (0, 0, width, height) rect without padding.
                final int textColor = getStampColor();
                final String stampText = getStampText();
                final String subtext = annotation.getSubject2();

                textRect = new RectF(fullRect);
                if (signature) {
                    // Move the left side of signature stamps to the right, past the tag's arrow.
                    textRect.left += fullRect.width() / 5;
                }

                subtextRect = new RectF(fullRect);
                if (signature) {
                    // Do the same for the subtext.
                    subtextRect.left += fullRect.width() / 5;
                }

                if (subtext != null) {
                    // The subtext gets half the height, capped at 26 dp. At density 2, a 100 px
                    // tall stamp gives min(50, 52) = 50 px, and a 40 px stamp gives 20 px.
                    final float subtextHeight = Math.min((fullRect.height() / 2f), maxSubtextHeight);
                    textRect.bottom -= subtextHeight;
                    subtextRect.top = subtextRect.bottom - subtextHeight;
                    subtextRect.inset(horizontalPadding, subtextPadding);

                    subtextPaint = createTextPaint(textColor, false);
                    final float subtextSize = StampShapes.findFittingTextSize(
                            subtext, subtextPaint, subtextRect.width(), subtextRect.height() * 0.75f, displayMetrics);
                    subtextPaint.setTextSize(subtextSize);
                    StampShapes.centerTextInRect(subtext, subtextRect, subtextPaint);
                }
                textRect.inset(horizontalPadding, verticalPadding);
                // The bold check uses the creator string as stored, not the lower-cased stampText.
                final StampType type = StampType.fromString(annotation.getCreator());
                textPaint = createTextPaint(textColor,
                        type != null && type.isBold());

                final float textSize = StampShapes.findFittingTextSize(
                        stampText, textPaint, textRect.width(), textRect.height() * (2f / 3f), displayMetrics);
                textPaint.setTextSize(textSize);

                // If we have subtext, we have to make sure that we leave enough space for it.
                if (subtext != null) {
                    // The bottom is moved only after the size has been chosen. Centering then
                    // happens in the area just above the subtext.
                    textRect.bottom = subtextRect.top - verticalPadding;
                }
                // centerTextInRect shrinks textRect around the text. draw then uses its left and
                // bottom as the text origin and baseline.
                StampShapes.centerTextInRect(stampText, textRect, textPaint);
                break;
        }

        // Paths and paints were replaced, so a redraw is requested.
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (fillPath != null && fillPaint != null) {
            canvas.drawPath(fillPath, fillPaint);
        }

        if (strokePath != null && strokePaint != null) {
            canvas.drawPath(strokePath, strokePaint);
        }

        if (textPaint != null && textRect != null) {
            // The text is read from the annotation again on each draw. If it changes later, the
            // text can differ from the one used for layout.
            canvas.drawText(getStampText(), textRect.left, textRect.bottom, textPaint);
        }

        if (subtextPaint != null && subtextRect != null && annotation.getSubject2() != null) {
            canvas.drawText(annotation.getSubject2(), subtextRect.left, subtextRect.bottom, subtextPaint);
        }
    }

    /**
     * Initializes the paths for filling and as border.
     *
     * @param path The path we've got to display.
     * @param color The color of the drawing.
     */
    private void buildPaths(@NonNull Path path, @ColorInt int color) {
        // Initializes both paths with the defined path.
        fillPath = path;
        // Both fields point to the same Path object, so the transform below applies to strokePath
        // too.
        strokePath = path;

        // Transform the path so that the symbol always matches the bounds.
        final int width = getBounds().width(), height = getBounds().height();

        // The symbol paths are drawn in a 0 to 100 unit box. Bounds of 200x50 give scaleX 2 and
        // scaleY 0.5.
        final float scaleX = width / 100.0f;
        final float scaleY = height / 100.0f;

        // Determine the largest scaling factor so we can use it for the line
        // width. (This is for keeping the aspect ratio of the line segments.)
        final float maxFactor = Math.max(scaleX, scaleY);

        // Now, transform the path to fit into our bounding box.
        final Matrix matrix = new Matrix();
        // The negative Y scale flips the y-up shape coordinates. The translate by height moves the
        // flipped shape back into the bounds.
        matrix.setScale(scaleX, -scaleY);
        matrix.postTranslate(0, height);
        fillPath.transform(matrix);

        // Initializes the fill paint.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ColorUtils.withAlpha(color, 0.35f));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        // Initializes the stroke paint.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 2 unit line scaled by the larger factor. In the 200x50 example it is 4 px wide.
        strokePaint.setStrokeWidth(2.0f * maxFactor);
        strokePaint.setColor(color);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
    }

    @NonNull private static Paint createFillPaint(@ColorInt int fillColor) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    @NonNull private static Paint createTextPaint(@ColorInt int textColor, boolean shouldBeBold) {
        final Paint paint = new Paint();
        paint.setTypeface(shouldBeBold ? boldItalicTypeface : boldTypeface);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    @ColorInt
    private int getStampColor() {
        // A color value of 0 means "not set". A fully transparent color of 0 can therefore never
        // be used as a stamp color.
        if (annotation.getColor() != 0) {
            return annotation.getColor();
        } else {
            final StampType type = StampType.fromString(stampText);
            if (STATUS_COLORS.containsKey(type))
                return STATUS_COLORS.get(type);
            else
                return 0xFF141B4F;
        }
    }

    @NonNull
    private String getStampText() {
        String text;
        if (annotation.getTitle2() != null)
            text = annotation.getTitle2();
        else if (annotation.getCreator() != null)
            text = annotation.getCreator();
        else
            text = "";
        // Upper-cased with the default locale, unlike the Locale.US lower-casing of stampText.
        return text.toUpperCase();
    }

    /**
     * Do not use this method, the alpha of the stamp is defined by its color.
     */
    @Override
    public void setAlpha(int size) { /* no-op */ }

    @Override
    public void setColorFilter(ColorFilter cf) { /* no-op */ }

    @Override
    public int getOpacity() {
        // The fill colors carry alpha, so the drawable is always reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Set the annotation original sizes on screen.
     *
     * @param width Size in pixels.
     * @param height Size in pixels.
     */
    public void setIntrinsicSize(int width, int height) {
        // Both values stay -1, meaning no intrinsic size, until this is called.
        intrinsicWidth = width;
        intrinsicHeight = height;
    }

    @Override
    public int getIntrinsicWidth() { return intrinsicWidth; }

    @Override
    public int getIntrinsicHeight() { return intrinsicHeight; }
}
