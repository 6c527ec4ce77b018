package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * View and display helpers.
 */
public final class ViewUtils {

    /** Smallest touch target, in dp, that a tap on a small on-screen rect is matched against. */
    private static final int MIN_TOUCH_TARGET_DP = 48;

    private ViewUtils() {
    }

    /** Converts density-independent pixels to whole pixels. */
    public static int dpToPx(@NonNull Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp is 7.5 px and becomes 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * A gradient from a translucent shadow to transparent, running in the given direction.
     */
    @NonNull
    public static android.graphics.drawable.GradientDrawable createShadowDrawable(
            @NonNull android.graphics.drawable.GradientDrawable.Orientation orientation) {
        // An alpha of 0x40 is about a quarter opaque black, fading to fully transparent.
        return new android.graphics.drawable.GradientDrawable(orientation, new int[]{0x40000000, 0x00000000});
    }

    /**
     * Adds the view as a footer of the list that cannot be selected.
     */
    public static void addFooterView(@NonNull android.widget.ListView list, @NonNull View footer) {
        // With no data and not selectable, the footer takes no clicks as a list item.
        list.addFooterView(footer, null, false);
    }

    /** Converts density-independent pixels to pixels. */
    public static float dpToPx(@NonNull Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void invalidate(@NonNull View view) {
        view.invalidate();
    }

    public static void invalidateOnAnimation(@NonNull View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * Rounds a view rect out to pixels and grows it around its centre to at least the minimum
     * touch target, so small targets stay tappable.
     */
    @NonNull
    public static Rect toScreenRect(@NonNull Context context, @NonNull RectF rect) {
        // The rect is copied before sorting so the caller's rect stays as it was. Sorting swaps
        // the edges of an inverted rect so its width and height are not negative.
        RectF sorted = new RectF(rect);
        sorted.sort();
        Rect result = new Rect();
        // roundOut takes the floor of left and top and the ceiling of right and bottom, so the
        // rect never shrinks.
        sorted.roundOut(result);
        int min = dpToPx(context, MIN_TOUCH_TARGET_DP);
        if (result.width() < min) {
            // The +1 rounds the half up so an odd shortfall still reaches the minimum. Against 48
            // px, a width of 30 grows by 9 on each side to 48; a width of 31 also grows by 9 on
            // each side, to 49.
            int grow = (min - result.width() + 1) / 2;
            result.inset(-grow, 0);
        }
        if (result.height() < min) {
            int grow = (min - result.height() + 1) / 2;
            result.inset(0, -grow);
        }
        return result;
    }

    /** The same as {@link #dpToPx}. */
    public static int dpToPixels(@NonNull Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** Whether the finger moved from the first to the second point by more than the touch slop. */
    public static boolean exceedsTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        // The scaled slop is in pixels for this display. Each axis is checked on its own, so a
        // diagonal move of exactly the slop on both axes still counts as within it.
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        return Math.abs(x2 - x1) > slop || Math.abs(y2 - y1) > slop;
    }

    public static boolean isWithinTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        return !exceedsTouchSlop(context, x1, y1, x2, y2);
    }

    /** The colour of a theme attribute, or of the fallback colour resource when the theme has none. */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attribute, @ColorRes int fallbackColor) {
        // The TypedArray must be recycled after reading, because the platform pools them.
        TypedArray values = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        int color = values.getColor(0, ContextCompat.getColor(context, fallbackColor));
        values.recycle();
        return color;
    }

    /** The colour of a theme attribute, or black when the theme has none. */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attribute) {
        TypedArray values = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        // 0xff000000 is opaque black, the value used when the theme leaves the attribute unset.
        int color = values.getColor(0, 0xff000000);
        values.recycle();
        return color;
    }

    /** The same as {@link #getThemeColor(Context, int, int)}. */
    @ColorInt
    public static int resolveColor(@NonNull Context context, @AttrRes int attribute, @ColorRes int fallbackColor) {
        return getThemeColor(context, attribute, fallbackColor);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /** A copy of the drawable tinted in the colour, or null when there is no such drawable. */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id, @ColorInt int tint) {
        Drawable drawable = getDrawable(context, id);
        return drawable != null ? tintDrawable(drawable, tint) : null;
    }

    @Nullable
    public static Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int id, @ColorInt int tint) {
        return getDrawable(context, id, tint);
    }

    /** Tints a mutable copy of the drawable. */
    @NonNull
    public static Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int tint) {
        // mutate keeps the tint from reaching other drawables loaded from the same resource, which
        // share its state. wrap lets setTint work on older platform versions.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, tint);
        return tinted;
    }

    /** Tints the underline of a text field. */
    public static void tintEditText(@NonNull EditText editText, @ColorInt int tint) {
        // The field must have a background. It is mutated for the same reason as in tintDrawable,
        // and SRC_ATOP paints the tint only over the background's opaque pixels.
        editText.getBackground().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(@NonNull View view, @Nullable Drawable background) {
        // setBackgroundDrawable works on every API level, while setBackground exists only from API
        // 16.
        view.setBackgroundDrawable(background);
    }

    /**
     * Gives the view a background of the colour with rounded corners; the radii are dp pairs in
     * the order of {@link GradientDrawable#setCornerRadii}.
     */
    public static void setRoundedBackground(@NonNull View view, @ColorInt int color, @NonNull float[] radiiDp) {
        // setCornerRadii expects eight values, an x and a y radius for each corner in turn; the
        // array keeps the length it was given.
        float[] radii = new float[radiiDp.length];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiiDp[i], view.getResources().getDisplayMetrics());
        }
        setBackgroundWithCornerRadii(view, color, radii);
    }

    /** Like {@link #setRoundedBackground}, with the radii in pixels. */
    public static void setBackgroundWithCornerRadii(@NonNull View view, @ColorInt int color, @NonNull float[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        setBackground(view, background);
    }

    /** Runs the listener on the view's next layout only. */
    public static void addOnGlobalLayoutListener(@NonNull final View view, @NonNull final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before it is called, so a layout that the listener
                // itself triggers does not run it again. The observer is fetched afresh because
                // the one registered on may no longer be alive.
                removeOnGlobalLayoutListener(view.getViewTreeObserver(), this);
                listener.onGlobalLayout();
            }
        });
    }

    public static void removeOnGlobalLayoutListener(@NonNull ViewTreeObserver observer, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    /** Runs the listener before the view's next drawing only; its answer decides whether that drawing goes on. */
    public static void addOnPreDrawListener(@NonNull final View view, @NonNull final ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first, so it runs only once even when it returns false
                // and cancels that drawing.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return listener.onPreDraw();
            }
        });
    }
}
