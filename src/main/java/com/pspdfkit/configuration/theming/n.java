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
 * Configuration for the password view UI.
 */
public abstract class n implements Parcelable {

    /**
     * @return Text color for the password input field.
     */
    @ColorInt
    public abstract int a();

    /**
     * @return Hint color for the password input field.
     */
    @ColorInt
    public abstract int b();

    /**
     * @return Floating hint color for the password input field.
     */
    @ColorInt
    public abstract int c();

    /**
     * @return Color for the error UI displayed when a wrong password is provided.
     */
    @ColorInt
    public abstract int d();

    /**
     * @return The icon for the document's password view.
     */
    @DrawableRes
    public abstract int e();

    /**
     * @return If the password view icon tinting is enabled.
     */
    public abstract boolean f();

    /**
     * Builder class for creating {@link n}
     * instances.
     */
    public static class a {
        @ColorInt private int a;
        @ColorInt private int b_3;
        @ColorInt private int c_3;
        @ColorInt private int d;
        @DrawableRes private int e;
        private boolean f;

        /**
         * Create a new builder for {@link n} instances.
         * @param context This context is used to fetch the default colors from it.
         */
        public a(@NonNull Context context) {
            // Resolved from pspdf__passwordViewStyle, falling back to the pspdf__PasswordView
            // style. Reading d before c_3 here has no effect, since each read is independent.
            TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__PasswordView, R.attr.pspdf__passwordViewStyle, R.style.pspdf__PasswordView);
            a = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__color, ContextCompat.getColor(context, R.color.pspdf__color_dark));
            b_3 = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__hintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray));
            d = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__errorColor, ContextCompat.getColor(context, R.color.pspdf__color_error));
            c_3 = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__floatingHintColor, ContextCompat.getColor(context, R.color.pspdf__color));
            // -1 stands for "no icon set" when the theme gives none, rather than 0. Consumers must
            // test for -1.
            e = themeAttributes.getResourceId(R.styleable.pspdf__PasswordView_pspdf__icon, -1);
            // Tinting is on unless the theme turns it off.
            f = themeAttributes.getBoolean(R.styleable.pspdf__PasswordView_pspdf__iconTintingEnabled, true);
            // Recycle only after the last attribute read.
            themeAttributes.recycle();
        }

        /**
         * Sets the text color for the password input field.
         */
        @NonNull
        public a a(@ColorInt int textColor) {
            this.a = textColor;
            return this;
        }

        /**
         * Sets the hint color for the password input field.
         */
        @NonNull
        public a b(@ColorInt int hintColor) {
            this.b_3 = hintColor;
            return this;
        }

        /**
         * Sets the floating hint color for the password input field.
         */
        @NonNull
        public a c(@ColorInt int floatingHintColor) {
            this.c_3 = floatingHintColor;
            return this;
        }

        /**
         * Sets the color for the error UI displayed when a wrong password is provided.
         */
        @NonNull
        public a d(@ColorInt int errorColor) {
            this.d = errorColor;
            return this;
        }

        /**
         * Sets the icon for the document's password view.
         */
        @NonNull
        public a e(@DrawableRes int icon) {
            this.e = icon;
            return this;
        }

        /**
         * Enables or disables icon tinting for the document's password view.
         */
        @NonNull
        public a a(boolean iconTintingEnabled) {
            this.f = iconTintingEnabled;
            return this;
        }

        /**
         * @return Built {@link n}.
         */
        @NonNull
        public n a() {
            return new g(a, b_3, d, c_3, e, f);
        }
    }
}
