package com.pspdfkit.configuration.theming;

import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Configuration for the inline search view.
 */
public abstract class InlineSearchTheme implements Parcelable {

    @ColorInt
    public abstract int getTextColor();

    @ColorInt
    public abstract int getHintTextColor();

    @ColorInt
    public abstract int getNavigationTextColor();

    @ColorInt
    public abstract int getPrevIconColorTint();

    @ColorInt
    public abstract int getNextIconColorTint();

    @ColorInt
    public abstract int getBackIconColorTint();

    @DrawableRes
    public abstract int getPrevIconDrawable();

    @DrawableRes
    public abstract int getNextIconDrawable();
}
