/*
 * Holds an immutable set of four color ints, a drawable resource id and a boolean, and exposes
 * them through the getters of PasswordViewTheme. Values are fixed at construction. equals compares
 * against any PasswordViewTheme through its getters, and hashCode mixes all six values. For Parcel
 * transport, the six values are written in field order and the private Parcel constructor reads
 * them back in that same order, with the boolean last.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

// VALUE OBJECT

final class PasswordViewThemeConfigurationImpl extends PasswordViewTheme {

    @ColorInt private final int color;
    @ColorInt private final int hintColor;
    @ColorInt private final int errorColor;
    @ColorInt private final int floatingHintColor;
    @DrawableRes private final int iconResourceId;
    /**
     * This is the only non-int field; it is hashed as 1231 or 1237 and parcelled as a boxed
     * Boolean.
     */
    private final boolean iconTintingEnabled;

    /**
     * Stores the arguments unchanged; there are no checks on the resource id or the flag.
     */
    PasswordViewThemeConfigurationImpl(@ColorInt int color,
                                       @ColorInt int hintColor,
                                       @ColorInt int errorColor,
                                       @ColorInt int floatingHintColor,
                                       @DrawableRes int iconResourceId,
                                       boolean iconTintingEnabled) {
        this.color = color;
        this.hintColor = hintColor;
        this.errorColor = errorColor;
        this.floatingHintColor = floatingHintColor;
        this.iconResourceId = iconResourceId;
        this.iconTintingEnabled = iconTintingEnabled;
    }

    @Override
    public
    @ColorInt
    int getTextColor() {
        return color;
    }

    @Override
    public
    @ColorInt
    int getHintColor() {
        return hintColor;
    }

    @Override
    public
    @ColorInt
    int getFloatingHintColor() {
        return errorColor;
    }

    @Override
    public
    @ColorInt
    int getErrorColor() {
        return floatingHintColor;
    }

    @Override
    public
    @DrawableRes
    int getIcon() {
        return iconResourceId;
    }

    @Override
    public boolean isIconTintingEnabled() {
        return iconTintingEnabled;
    }

    @Override
    public String toString() {
        return "PasswordViewThemeConfiguration{" +
                "color=" + color +
                ", hintColor=" + hintColor +
                ", errorColor=" + errorColor +
                ", floatingHintColor=" + floatingHintColor +
                ", iconResourceId=" + iconResourceId +
                ", iconTintingEnabled=" + iconTintingEnabled +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any PasswordViewTheme, including other implementations, can compare equal; the other
        // side's values are read through its getters.
        if (o instanceof PasswordViewTheme) {
            PasswordViewTheme that = (PasswordViewTheme) o;
            return (this.color == that.getTextColor()) && (this.hintColor == that.getHintColor()) && (this.errorColor == that.getFloatingHintColor()) && (this.floatingHintColor == that.getErrorColor()) && (this.iconResourceId == that.getIcon()) && (this.iconTintingEnabled == that.isIconTintingEnabled());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each of the six fields in declaration order, which is
        // also the parcel order.
        int h = 1;
        h *= 1000003;
        h ^= color;
        h *= 1000003;
        h ^= hintColor;
        h *= 1000003;
        h ^= errorColor;
        h *= 1000003;
        h ^= floatingHintColor;
        h *= 1000003;
        h ^= iconResourceId;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so either state
        // adds distinct bits rather than 1 or 0.
        h ^= iconTintingEnabled ? 1231 : 1237;
        return h;
    }

    public static final Parcelable.Creator<PasswordViewThemeConfigurationImpl> CREATOR = new Parcelable.Creator<PasswordViewThemeConfigurationImpl>() {
        @Override
        public PasswordViewThemeConfigurationImpl createFromParcel(Parcel in) {
            return new PasswordViewThemeConfigurationImpl(in);
        }

        @Override
        public PasswordViewThemeConfigurationImpl[] newArray(int size) {
            return new PasswordViewThemeConfigurationImpl[size];
        }
    };

    private static final ClassLoader classLoader = PasswordViewThemeConfigurationImpl.class.getClassLoader();

    /**
     * Reads five Integers and then a Boolean. The unboxing casts make a mismatch at the last slot
     * throw ClassCastException, while a reorder among the five ints passes silently.
     */
    @SuppressWarnings("ConstantConditions")
    private PasswordViewThemeConfigurationImpl(Parcel in) {
        this(
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (boolean) in.readValue(classLoader)
        );
    }

    /**
     * Writes in field declaration order with the boolean last; flags is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(color);
        dest.writeValue(hintColor);
        dest.writeValue(errorColor);
        dest.writeValue(floatingHintColor);
        dest.writeValue(iconResourceId);
        dest.writeValue(iconTintingEnabled);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
