package com.pspdfkit.configuration.theming;

import android.os.Parcelable;
import android.support.annotation.ColorInt;

/**
 * Configuration for the document background and its search result highlighting.
 */
public abstract class DocumentSearchTheme implements Parcelable {

    @ColorInt
    public abstract int getBackgroundColor();

    @ColorInt
    public abstract int getSearchResultBackgroundColor();

    @ColorInt
    public abstract int getSearchResultBorderColor();

    public abstract int getSearchResultBorderWidth();

    public abstract int getSearchResultPadding();

    public abstract int getSearchResultAnnotationPadding();

    public abstract int getSearchResultAnimationPadding();

    public abstract float getSearchResultCornerRadiusToHeightRatio();

    public abstract int getSearchResultCornerRadiusMin();

    public abstract int getSearchResultCornerRadiusMax();
}
