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
 * Configuration for the outline view UI.
 */
public abstract class m implements Parcelable {

    /**
     * @return Background color for the outline view.
     */
    @ColorInt
    public abstract int a();

    /**
     * @return Drawable resource ID for outline item selector.
     */
    @DrawableRes
    public abstract int b();

    /**
     * @return Default color for text.
     */
    @ColorInt
    public abstract int c();

    /**
     * @return The bookmarks bar background color.
     */
    @ColorInt
    public abstract int d();

    /**
     * @return The bookmarks bar icon color.
     */
    @ColorInt
    public abstract int e();

    /**
     * @return The bookmarks add icon resource.
     */
    @DrawableRes
    public abstract int f();

    /**
     * @return The bookmarks edit icon resource.
     */
    @DrawableRes
    public abstract int g();

    /**
     * @return The bookmarks done icon resource.
     */
    @DrawableRes
    public abstract int h();


    /**
     * Builder class for creating {@link m}
     * instances.
     */
    public static class a {
        @ColorInt private int a;
        @DrawableRes private int b_3;
        @ColorInt private int c_3;
        @ColorInt private int d;
        @ColorInt private int e;
        @DrawableRes private int f;
        @DrawableRes private int g;
        @DrawableRes private int h;

        /**
         * Create a new builder for {@link m} instances.
         * @param context This context is used to fetch the default colors from it.
         */
        public a(@NonNull Context context) {
            // Resolved from pspdf__outlineViewStyle, falling back to the pspdf__OutlineView style.
            TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__OutlineView, R.attr.pspdf__outlineViewStyle, R.style.pspdf__OutlineView);
            a = themeAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            // The selector and the three bookmark icons default to 0 when the theme gives none,
            // meaning no resource. Consumers must check for 0 before use.
            b_3 = themeAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0);
            c_3 = themeAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor, ContextCompat.getColor(context, R.color.pspdf__color_black));
            d = themeAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            e = themeAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black));
            f = themeAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon, 0);
            g = themeAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon, 0);
            h = themeAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon, 0);
            // Recycle only after the last attribute read.
            themeAttributes.recycle();
        }

        /**
         * Sets the background color for the outline view.
         */
        @NonNull
        public a a(@ColorInt int backgroundColor) {
            this.a = backgroundColor;
            return this;
        }

        /**
         * Sets the drawable resource for the outline item selector.
         */
        @NonNull
        public a b(@DrawableRes int listItemSelector) {
            this.b_3 = listItemSelector;
            return this;
        }

        /**
         * Sets the default color for text.
         */
        @NonNull
        public a c(@ColorInt int defaultTextColor) {
            this.c_3 = defaultTextColor;
            return this;
        }

        /**
         * Sets the default background color for the bookmarks bar.
         */
        public void d(@ColorInt int bookmarksBarBackgroundColor) {
            this.d = bookmarksBarBackgroundColor;
        }

        /**
         * Sets the default icon color for the bookmarks bar.
         */
        public void e(@ColorInt int bookmarksBarIconColor) {
            this.e = bookmarksBarIconColor;
        }

        /**
         * Sets the default add icon resource for the bookmarks bar.
         */
        public void f(@DrawableRes int bookmarksAddIcon) {
            this.f = bookmarksAddIcon;
        }

        /**
         * Sets the default edit icon resource for the bookmarks bar.
         */
        public void g(@DrawableRes int bookmarksEditIcon) {
            this.g = bookmarksEditIcon;
        }

        /**
         * Sets the default done icon resource for the bookmarks bar.
         */
        public void h(@DrawableRes int bookmarksDoneIcon) {
            this.h = bookmarksDoneIcon;
        }

        /**
         * @return Built {@link m}.
         */
        @NonNull
        public m a() {
            return new f(a, b_3, c_3,
                    e, d, f, g, h);
        }
    }

}
