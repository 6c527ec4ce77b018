/*
 * Gathers the outline view's background and text colours, its bookmarks bar colours, and its list
 * selector and bookmark add, edit and done icons from the current theme. The Builder constructor
 * resolves them through the pspdf__outlineViewStyle theme attribute and the pspdf__OutlineView
 * style, and build then returns that one instance.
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

    /**
     * Builds the theme from the {@code pspdf__outlineViewStyle} theme attribute, falling back to
     * the {@code pspdf__OutlineView} style and then to black on white.
     */
    public static class Builder {
        @NonNull private final OutlineViewTheme theme;

        public Builder(@NonNull Context context) {
            // Passing null for the attribute set means only the theme reference and the default
            // style supply values.
            TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__OutlineView, R.attr.pspdf__outlineViewStyle, R.style.pspdf__OutlineView);
            // Colours fall back to library black or white. The selector and the three bookmark
            // icons fall back to 0, an id Android never gives a resource, so they stay unset
            // unless a style provides them.
            theme = new OutlineThemeConfigurationImpl(
                    a.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white)),
                    a.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0),
                    a.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor, ContextCompat.getColor(context, R.color.pspdf__color_black)),
                    a.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black)),
                    a.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white)),
                    a.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon, 0),
                    a.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon, 0),
                    a.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon, 0));
            // Every value is copied out before the TypedArray is recycled.
            a.recycle();
        }

        @NonNull
        public OutlineViewTheme build() {
            // No new object is made per call; the constructor built it.
            return theme;
        }
    }
}
