package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;

/**
 * Holder for a style resource and a drawable resource.
 */
public final class ThemeResources {
    /**
     * Style and drawable ids are public, mutable fields with no validation.
     */
    @StyleRes
    public int styleRes;
    @DrawableRes
    public int drawableRes;
}
