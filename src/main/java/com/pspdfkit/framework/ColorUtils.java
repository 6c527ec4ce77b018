package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

/**
 * Colours derived from other colours: darker or lighter shades, readable text, alpha.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** The colour with its alpha set to the fraction (0 to 1) of full opacity. */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        // The alpha must lie between 0 and 1. For example, 0.5 gives 128, which is 0x80.
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }

    /** The colour scaled towards black ({@code factor} below 1) or white (above 1), keeping its alpha. */
    @ColorInt
    private static int shade(@ColorInt int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness changes, capped at 1. Black has brightness 0, so every factor leaves
        // it black.
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Whether text on the colour reads better in white than in black. */
    private static boolean isDark(@ColorInt int color) {
        // Luma weights on channels from 0 to 255, with alpha ignored. Pure red gives 76, which
        // counts as dark.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) < 150;
    }

    /** The note editor's picker bar: a little darker than the note. */
    @ColorInt
    public static int getPickerBackgroundColor(@ColorInt int backgroundColor) {
        return shade(backgroundColor, 0.9f);
    }

    /** The note editor's toolbar: darker than the picker bar. */
    @ColorInt
    public static int getToolbarBackgroundColor(@ColorInt int backgroundColor) {
        return shade(backgroundColor, 0.8f);
    }

    /** Text colour that reads on the background. */
    @ColorInt
    public static int getTextColor(@NonNull Context context, @ColorInt int backgroundColor) {
        return isDark(backgroundColor)
                ? ContextCompat.getColor(context, R.color.pspdf__color_white)
                : ContextCompat.getColor(context, R.color.pspdf__color_dark);
    }

    /** White or black, whichever reads on the background. */
    @ColorInt
    public static int getContrastColor(@NonNull Context context, @ColorInt int backgroundColor) {
        return isDark(backgroundColor)
                ? ContextCompat.getColor(context, R.color.pspdf__color_white)
                : ContextCompat.getColor(context, R.color.pspdf__color_black);
    }

    /** The colour of a selected item: lighter when the colour is dark, darker when it is light. */
    @ColorInt
    public static int getHighlightedColor(@NonNull Context context, @ColorInt int color) {
        // Dark colours are brightened by 1.4, and light ones darkened to 0.7.
        return isDark(color) ? shade(color, 1.4f) : shade(color, 0.7f);
    }

    /** Secondary text beside text of the colour: the same colour, half transparent. */
    @ColorInt
    public static int deriveSecondaryColor(@ColorInt int textColor) {
        return withAlpha(textColor, 0.5f);
    }
}
