/*
 * Collects the modular search view's colours (background, input field, separator, list items,
 * highlight) and its list item selector from the current theme into one theme object. The Builder
 * constructor resolves each value through the pspdf__modularSearchStyle theme attribute, then the
 * pspdf__SearchViewModular style, then a fixed library colour. build returns the object made
 * there, so one Builder yields one instance however often build is called.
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
 * Configuration for the modular search view.
 */
public abstract class ModularSearchTheme implements Parcelable {

    /**
     * Every getter here returns a packed ARGB colour except getListItemSelector, which returns a
     * drawable resource id.
     */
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

    /**
     * This is a drawable resource id. The builder's fallback for the selector is 0, which Android
     * never assigns to a resource, so 0 means no selector was set by the style.
     */
    @DrawableRes
    public abstract int getListItemSelector();

    @ColorInt
    public abstract int getHighlightBackgroundColor();

    @ColorInt
    public abstract int getHighlightTextColor();

    @ColorInt
    public abstract int getHighlightBorderColor();

    /**
     * Builds the theme from the {@code pspdf__modularSearchStyle} theme attribute, falling back to
     * the {@code pspdf__SearchViewModular} style and then to the library's colours.
     */
    public static class Builder {
        @NonNull private final ModularSearchTheme theme;

        public Builder(@NonNull Context context) {
            // With a null attribute set, only the theme reference and the default style are
            // consulted.
            TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__SearchViewModular, R.attr.pspdf__modularSearchStyle, R.style.pspdf__SearchViewModular);
            // Colour fallbacks go through ContextCompat.getColor so they also work on API levels
            // before Context.getColor existed. The input field and list item backgrounds fall back
            // to transparent, and the highlight text and border both fall back to black.
            theme = new ModularSearchThemeConfigurationImpl(
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldTextColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldHintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldBackgroundColor, ContextCompat.getColor(context, android.R.color.transparent)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__separatorColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_light)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemBackgroundColor, ContextCompat.getColor(context, android.R.color.transparent)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemTitleColor, ContextCompat.getColor(context, R.color.pspdf__color_gray)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemSubtitleColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)),
                    a.getResourceId(R.styleable.pspdf__SearchViewModular_pspdf__listItemSelector, 0),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_highlight)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightTextColor, ContextCompat.getColor(context, R.color.pspdf__color_black)),
                    a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBorderColor, ContextCompat.getColor(context, R.color.pspdf__color_black)));
            // After recycle the TypedArray may be reused elsewhere, so all reads happen above.
            a.recycle();
        }

        @NonNull
        public ModularSearchTheme build() {
            // Hands back the object built in the constructor rather than making a new one.
            return theme;
        }
    }
}
