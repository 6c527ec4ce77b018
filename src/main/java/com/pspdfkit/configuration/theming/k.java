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
 * Configuration for inline search UI.
 */
public abstract class k implements Parcelable {

    /**
     * @return Text color for the search view.
     */
    @ColorInt
    public abstract int a();

    /**
     * @return Hint color for the search view.
     */
    @ColorInt
    public abstract int b();

    /**
     * @return Text color for the search view navigation text.
     */
    @ColorInt
    public abstract int c();

    /**
     * @return Color tint for the "previous" icon.
     */
    @ColorInt
    public abstract int d();

    /**
     * @return Color tint for the "next" icon.
     */
    @ColorInt
    public abstract int e();

    /**
     * @return Color tint for the "back" icon.
     */
    @ColorInt
    public abstract int f();

    /**
     * @return Icon drawable ID for the "previous" button.
     */
    @DrawableRes
    public abstract int g();

    /**
     * @return Icon drawable ID for the "next" button.
     */
    @DrawableRes
    public abstract int h();


    /**
     * Builder class for creating {@link k}
     * instances.
     */
    public static class a {
        @ColorInt private int a;
        @ColorInt private int b_3;
        @ColorInt private int c_3;
        @ColorInt private int d;
        @ColorInt private int e_2;
        @ColorInt private int f;
        @DrawableRes private int g;
        @DrawableRes private int h;

        /**
         * Create a new builder for {@link k} instances.
         *
         * @param context This context is used to fetch color/dimension resources from it.
         */
        public a(@NonNull Context context) {
            // Resolved from pspdf__inlineSearchStyle, falling back to the pspdf__SearchViewInline
            // style. All six colors default to white when the theme leaves them unset.
            TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__SearchViewInline, R.attr.pspdf__inlineSearchStyle, R.style.pspdf__SearchViewInline);
            a = themeAttributes.getColor(R.styleable.pspdf__SearchViewInline_pspdf__textColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            b_3 = themeAttributes.getColor(R.styleable.pspdf__SearchViewInline_pspdf__hintTextColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            c_3 = themeAttributes.getColor(R.styleable.pspdf__SearchViewInline_pspdf__navigationTextColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            d = themeAttributes.getColor(R.styleable.pspdf__SearchViewInline_pspdf__prevIconColorTint, ContextCompat.getColor(context, R.color.pspdf__color_white));
            e_2 = themeAttributes.getColor(R.styleable.pspdf__SearchViewInline_pspdf__nextIconColorTint, ContextCompat.getColor(context, R.color.pspdf__color_white));
            f = themeAttributes.getColor(R.styleable.pspdf__SearchViewInline_pspdf__backIconColorTint, ContextCompat.getColor(context, R.color.pspdf__color_white));
            // The default icons are white chevrons. The tint colors above are applied separately
            // from these drawables.
            g = themeAttributes.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__prevIconDrawable, R.drawable.pspdf__ic_chevron_left_white);
            h = themeAttributes.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__nextIconDrawable, R.drawable.pspdf__ic_chevron_right_white);
            // Recycle only after the last attribute read.
            themeAttributes.recycle();
        }

        /**
         * Sets the text color for the search view.
         */
        @NonNull
        public a a(@ColorInt int textColor) {
            this.a = textColor;
            return this;
        }

        /**
         * Sets the hint color for the search view.
         */
        @NonNull
        public a b(@ColorInt int hintTextColor) {
            this.b_3 = hintTextColor;
            return this;
        }

        /**
         * Sets the text color for the search view navigation text.
         */
        @NonNull
        public a c(@ColorInt int navigationTextColor) {
            this.c_3 = navigationTextColor;
            return this;
        }

        /**
         * Sets the color tint for the "previous" icon.
         */
        @NonNull
        public a d(@ColorInt int prevIconColorTint) {
            this.d = prevIconColorTint;
            return this;
        }

        /**
         * Sets the color tint for the "next" icon.
         */
        @NonNull
        public a e(@ColorInt int nextIconColorTint) {
            this.e_2 = nextIconColorTint;
            return this;
        }

        /**
         * Sets the color tint for the "back" icon.
         */
        @NonNull
        public a f(@ColorInt int backIconColorTint) {
            this.f = backIconColorTint;
            return this;
        }

        /**
         * Sets the icon drawable ID for the "previous" button.
         */
        @NonNull
        public a g(@DrawableRes int prevIconDrawable) {
            this.g = prevIconDrawable;
            return this;
        }

        /**
         * Sets the icon drawable ID for the "next" button.
         */
        @NonNull
        public a h(@DrawableRes int nextIconDrawable) {
            this.h = nextIconDrawable;
            return this;
        }

        /**
         * @return Built {@link k}.
         */
        @NonNull
        public k a() {
            return new d(a, b_3, c_3,
                    d, e_2, f, g, h);
        }
    }
}
