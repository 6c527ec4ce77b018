package com.pspdfkit.configuration.theming;

import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Configuration for the outline view.
 */
public abstract class OutlineViewTheme implements Parcelable {

    @ColorInt
    public abstract int getBackgroundColor();

    @DrawableRes
    public abstract int getListItemSelector();

    @ColorInt
    public abstract int getDefaultTextColor();

    @ColorInt
    public abstract int getBookmarksBarBackgroundColor();

    @ColorInt
    public abstract int getBookmarksBarIconColor();

    @DrawableRes
    public abstract int getBookmarksAddIcon();

    @DrawableRes
    public abstract int getBookmarksEditIcon();

    @DrawableRes
    public abstract int getBookmarksDoneIcon();
}
