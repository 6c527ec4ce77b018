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
public abstract class PasswordViewTheme implements Parcelable {

    /** @return Text color for the password input field. */
    @ColorInt
    public abstract int getTextColor();

    /** @return Hint color for the password input field. */
    @ColorInt
    public abstract int getHintColor();

    /** @return Floating hint color for the password input field. */
    @ColorInt
    public abstract int getFloatingHintColor();

    /** @return Color for the error UI displayed when a wrong password is provided. */
    @ColorInt
    public abstract int getErrorColor();

    /** @return The icon for the document's password view, -1 for none. */
    @DrawableRes
    public abstract int getIcon();

    /** @return If the password view icon tinting is enabled. */
    public abstract boolean isIconTintingEnabled();

    /**
     * Builder for {@link PasswordViewTheme} instances, starting from the theme's values.
     */
    public static class Builder {
        /**
         * The values are copied out at construction, so the TypedArray can be recycled and build()
         * can run any number of times.
         */
        @ColorInt private final int color;
        @ColorInt private final int hintColor;
        @ColorInt private final int floatingHintColor;
        @ColorInt private final int errorColor;
        @DrawableRes private final int icon;
        private final boolean iconTintingEnabled;

        public Builder(@NonNull Context context) {
            // Resolution order: the pspdf__passwordViewStyle theme attribute, then
            // pspdf__PasswordView, then the defaults below.
            TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__PasswordView, R.attr.pspdf__passwordViewStyle, R.style.pspdf__PasswordView);
            color = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__color, ContextCompat.getColor(context, R.color.pspdf__color_dark));
            hintColor = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__hintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray));
            errorColor = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__errorColor, ContextCompat.getColor(context, R.color.pspdf__color_error));
            // Read after errorColor, yet it is passed to the implementation before it. The read
            // order here does not matter.
            floatingHintColor = themeAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__floatingHintColor, ContextCompat.getColor(context, R.color.pspdf__color));
            // An unset icon falls back to -1, not 0; getIcon documents -1 as meaning no icon.
            icon = themeAttributes.getResourceId(R.styleable.pspdf__PasswordView_pspdf__icon, -1);
            // Tinting stays on unless a style turns it off.
            iconTintingEnabled = themeAttributes.getBoolean(R.styleable.pspdf__PasswordView_pspdf__iconTintingEnabled, true);
            // Safe to recycle because every value has already been copied into a field.
            themeAttributes.recycle();
        }

        /**
         * Builds a new instance on every call, all with the same values.
         */
        @NonNull
        public PasswordViewTheme build() {
            // The implementation returns its third argument from getFloatingHintColor() and its
            // fourth from getErrorColor(), so the floating hint color goes third.
            return new PasswordViewThemeConfigurationImpl(color, hintColor, floatingHintColor, errorColor, icon, iconTintingEnabled);
        }
    }
}
