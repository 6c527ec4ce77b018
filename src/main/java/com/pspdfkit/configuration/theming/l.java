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
 * Configuration for modular search UI.
 */
public abstract class l implements Parcelable {

    /**
     * @return Background color for the search view.
     */
    @ColorInt
    public abstract int a();

    /**
     * @return Text color of the query input field.
     */
    @ColorInt
    public abstract int b();

    /**
     * @return Hint color for the query input field.
     */
    @ColorInt
    public abstract int c();

    /**
     * @return Background color of the query input field.
     */
    @ColorInt
    public abstract int d();

    /**
     * @return Color of separators between list elements.
     */
    @ColorInt
    public abstract int e();

    /**
     * @return Background color for search result list items.
     */
    @ColorInt
    public abstract int f();

    /**
     * @return Text color for titles in search result list items.
     */
    @ColorInt
    public abstract int g();

    /**
     * @return Text color for subtitles in search result list items.
     */
    @ColorInt
    public abstract int h();

    /**
     * @return Drawable resource ID for search result list item selector.
     */
    @DrawableRes
    public abstract int i();

    /**
     * @return Background color to use for highlighting search matches.
     */
    @ColorInt
    public abstract int j();

    /**
     * @return Text color to use for highlighting search matches.
     */
    @ColorInt
    public abstract int k();

    /**
     * @return Border color to use for highlighting search matches.
     */
    @ColorInt
    public abstract int l();


    /**
     * Builder class for creating {@link l}
     * instances.
     */
    public static class a {
        @ColorInt private int a;
        @ColorInt private int b_3;
        @ColorInt private int c_3;
        @ColorInt private int d;
        @ColorInt private int e;
        @DrawableRes private int f;
        @ColorInt private int g;
        @ColorInt private int h;
        @ColorInt private int i;
        @ColorInt private int j;
        @ColorInt private int k_2;
        @ColorInt private int l_2;

        /**
         * Create a new builder for {@link l} instances.
         * @param context This context is used to fetch color/dimension resources from it.
         */
        public a(@NonNull Context context) {
            // Resolved from pspdf__modularSearchStyle, falling back to the
            // pspdf__SearchViewModular style.
            TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__SearchViewModular, R.attr.pspdf__modularSearchStyle, R.style.pspdf__SearchViewModular);
            a = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            b_3 = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldTextColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
            c_3 = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldHintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray));
            d = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldBackgroundColor, ContextCompat.getColor(context, android.R.color.transparent));
            e = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__separatorColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_light));
            // The selector defaults to 0 when the theme gives none, meaning no resource. Consumers
            // must check for 0 before inflating a drawable.
            f = themeAttributes.getResourceId(R.styleable.pspdf__SearchViewModular_pspdf__listItemSelector, 0);
            g = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemBackgroundColor, ContextCompat.getColor(context, android.R.color.transparent));
            h = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemTitleColor, ContextCompat.getColor(context, R.color.pspdf__color_gray));
            i = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemSubtitleColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
            j = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_highlight));
            k_2 = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightTextColor, ContextCompat.getColor(context, R.color.pspdf__color_black));
            l_2 = themeAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBorderColor, ContextCompat.getColor(context, R.color.pspdf__color_black));
            // Recycle only after the last attribute read.
            themeAttributes.recycle();
        }

        /**
         * Sets the background color for the search view.
         */
        @NonNull
        public a a(@ColorInt int backgroundColor) {
            this.a = backgroundColor;
            return this;
        }

        /**
         * Sets the text color of the query input field.
         */
        @NonNull
        public a b(@ColorInt int inputFieldTextColor) {
            this.b_3 = inputFieldTextColor;
            return this;
        }

        /**
         * Sets the hint color for the query input field.
         */
        @NonNull
        public a c(@ColorInt int inputFieldHintColor) {
            this.c_3 = inputFieldHintColor;
            return this;
        }

        /**
         * Sets the background color of the query input field.
         */
        @NonNull
        public a d(@ColorInt int inputFieldBackgroundColor) {
            this.d = inputFieldBackgroundColor;
            return this;
        }

        /**
         * Sets the color of separators between list elements.
         */
        @NonNull
        public a e(@ColorInt int separatorColor) {
            this.e = separatorColor;
            return this;
        }

        /**
         * Sets the background color for search result list items.
         */
        @NonNull
        public a f(@ColorInt int listItemBackgroundColor) {
            this.g = listItemBackgroundColor;
            return this;
        }

        /**
         * Sets the text color for titles in search result list items.
         */
        @NonNull
        public a g(@ColorInt int listItemTitleColor) {
            this.h = listItemTitleColor;
            return this;
        }

        /**
         * Sets the text color for subtitles in search result list items.
         */
        @NonNull
        public a h(@ColorInt int listItemSubtitleColor) {
            this.i = listItemSubtitleColor;
            return this;
        }

        /**
         * Sets drawable resource for search result list item selector.
         */
        @NonNull
        public a i(@DrawableRes int listItemSelector) {
            this.f = listItemSelector;
            return this;
        }

        /**
         * Sets the background color to use for highlighting search matches.
         */
        @NonNull
        public a j(@ColorInt int highlightBackgroundColor) {
            this.j = highlightBackgroundColor;
            return this;
        }

        /**
         * Sets the text color to use for highlighting search matches.
         */
        @NonNull
        public a k(@ColorInt int highlightTextColor) {
            this.k_2 = highlightTextColor;
            return this;
        }

        /**
         * Sets the border color to use for highlighting search matches.
         */
        @NonNull
        public a l(@ColorInt int highlightBorderColor) {
            this.l_2 = highlightBorderColor;
            return this;
        }

        /**
         * @return Built {@link l}.
         */
        @NonNull
        public l a() {
            return new e(a, b_3, c_3,
                    d, e, g, h,
                    i, f, j, k_2, l_2);
        }
    }
}
