package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;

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
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * A gradient from a translucent shadow to transparent, running in the given direction.
     */
    @NonNull
    public static android.graphics.drawable.GradientDrawable createShadowDrawable(
            @NonNull android.graphics.drawable.GradientDrawable.Orientation orientation) {
        return new android.graphics.drawable.GradientDrawable(orientation, new int[]{0x40000000, 0x00000000});
    }

    /**
     * Adds the view as a footer of the list that cannot be selected.
     */
    public static void addFooterView(@NonNull android.widget.ListView list, @NonNull View footer) {
        list.addFooterView(footer, null, false);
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
        RectF sorted = new RectF(rect);
        sorted.sort();
        Rect result = new Rect();
        sorted.roundOut(result);
        int min = dpToPx(context, MIN_TOUCH_TARGET_DP);
        if (result.width() < min) {
            int grow = (min - result.width() + 1) / 2;
            result.inset(-grow, 0);
        }
        if (result.height() < min) {
            int grow = (min - result.height() + 1) / 2;
            result.inset(0, -grow);
        }
        return result;
    }
}
