/*
 * Resolves the inline search view's text, hint, navigation and icon colours and its previous and
 * next icon drawables from the current theme. The Builder constructor reads them all at once
 * through the pspdf__inlineSearchStyle theme attribute and the pspdf__SearchViewInline style.
 * Every colour falls back to white and the icons fall back to chevron drawables, and build returns
 * that single object.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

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

    /**
     * Builds the theme from the {@code pspdf__inlineSearchStyle} theme attribute, falling back to
     * the {@code pspdf__SearchViewInline} style and then to white text and icons.
     */
    public static class Builder {
        @NonNull private final InlineSearchTheme theme;

        public Builder(@NonNull Context context) {
            TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__SearchViewInline, R.attr.pspdf__inlineSearchStyle, R.style.pspdf__SearchViewInline);
            // Looked up once and shared as the fallback for all six colour attributes.
            int white = ContextCompat.getColor(context, R.color.pspdf__color_white);
            // The two icon attributes are read with getResourceId, so they yield resource ids, not
            // loaded drawables.
            theme = new InlineSearchThemeConfigurationImpl(
                    a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__textColor, white),
                    a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__hintTextColor, white),
                    a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__navigationTextColor, white),
                    a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__prevIconColorTint, white),
                    a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__nextIconColorTint, white),
                    a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__backIconColorTint, white),
                    a.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__prevIconDrawable, R.drawable.pspdf__ic_chevron_left_white),
                    a.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__nextIconDrawable, R.drawable.pspdf__ic_chevron_right_white));
            // Recycled only after the last read, because the TypedArray is invalid afterwards.
            a.recycle();
        }

        @NonNull
        public InlineSearchTheme build() {
            // The same instance is returned on every call, since it is built once in the
            // constructor.
            return theme;
        }
    }
}
