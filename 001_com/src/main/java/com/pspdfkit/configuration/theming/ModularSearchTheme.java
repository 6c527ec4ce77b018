package com.pspdfkit.configuration.theming;

import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Configuration for the modular search view.
 */
public abstract class ModularSearchTheme implements Parcelable {

    @ColorInt
    public abstract int getBackgroundColor();

    @ColorInt
    public abstract int getInputFieldTextColor();

    @ColorInt
    public abstract int getInputFieldHintColor();

    @ColorInt
    public abstract int getInputFieldBackgroundColor();

    @ColorInt
    public abstract int getSeparatorColor();

    @ColorInt
    public abstract int getListItemBackgroundColor();

    @ColorInt
    public abstract int getListItemTitleColor();

    @ColorInt
    public abstract int getListItemSubtitleColor();

    @DrawableRes
    public abstract int getListItemSelector();

    @ColorInt
    public abstract int getHighlightBackgroundColor();

    @ColorInt
    public abstract int getHighlightTextColor();

    @ColorInt
    public abstract int getHighlightBorderColor();
}
