/*
 * Holds an immutable set of six color ints and two drawable resource ids, and exposes them through
 * the getters of InlineSearchTheme. Values are fixed at construction. equals and hashCode cover
 * all eight values, and equals accepts any InlineSearchTheme by reading its getters. For Parcel
 * transport, writeToParcel writes the eight values in declaration order and the private Parcel
 * constructor reads them back in that same order, so the two must stay aligned.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

// VALUE OBJECT

final class InlineSearchThemeConfigurationImpl extends InlineSearchTheme {

    @ColorInt private final int textColor;
    @ColorInt private final int hintTextColor;
    @ColorInt private final int navigationTextColor;
    @ColorInt private final int prevIconColorTint;
    @ColorInt private final int nextIconColorTint;
    @ColorInt private final int backIconColorTint;
    /**
     * These are drawable resource ids, not colors; they are compared and hashed as plain ints, so
     * equality means the same id, not the same image.
     */
    @DrawableRes private final int prevIcon;
    @DrawableRes private final int nextIcon;

    /**
     * Stores the arguments unchanged; its parameter order is the order used by writeToParcel and
     * the Parcel constructor.
     */
    InlineSearchThemeConfigurationImpl(@ColorInt int textColor,
                                       @ColorInt int hintTextColor,
                                       @ColorInt int navigationTextColor,
                                       @ColorInt int prevIconColorTint,
                                       @ColorInt int nextIconColorTint,
                                       @ColorInt int backIconColorTint,
                                       @DrawableRes int prevIcon,
                                       @DrawableRes int nextIcon) {
        this.textColor = textColor;
        this.hintTextColor = hintTextColor;
        this.navigationTextColor = navigationTextColor;
        this.prevIconColorTint = prevIconColorTint;
        this.nextIconColorTint = nextIconColorTint;
        this.backIconColorTint = backIconColorTint;
        this.prevIcon = prevIcon;
        this.nextIcon = nextIcon;
    }

    @Override
    public
    @ColorInt
    int getTextColor() {
        return textColor;
    }

    @Override
    public
    @ColorInt
    int getHintTextColor() {
        return hintTextColor;
    }

    @Override
    public
    @ColorInt
    int getNavigationTextColor() {
        return navigationTextColor;
    }

    @Override
    public
    @ColorInt
    int getPrevIconColorTint() {
        return prevIconColorTint;
    }

    @Override
    public
    @ColorInt
    int getNextIconColorTint() {
        return nextIconColorTint;
    }

    @Override
    public
    @ColorInt
    int getBackIconColorTint() {
        return backIconColorTint;
    }

    @Override
    public
    @DrawableRes
    int getPrevIconDrawable() {
        return prevIcon;
    }

    @Override
    public
    @DrawableRes
    int getNextIconDrawable() {
        return nextIcon;
    }

    @Override
    public String toString() {
        // Values print as decimal ints, so resource ids and colors appear as raw numbers.
        return "InlineSearchThemeConfiguration{" +
                "textColor=" + textColor +
                ", hintTextColor=" + hintTextColor +
                ", navigationTextColor=" + navigationTextColor +
                ", prevIconColorTint=" + prevIconColorTint +
                ", nextIconColorTint=" + nextIconColorTint +
                ", backIconColorTint=" + backIconColorTint +
                ", prevIcon=" + prevIcon +
                ", nextIcon=" + nextIcon +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any InlineSearchTheme matches, including other implementations, when all eight getters
        // return the same values; the icons are matched through getPrevIconDrawable and
        // getNextIconDrawable.
        if (o instanceof InlineSearchTheme) {
            InlineSearchTheme that = (InlineSearchTheme) o;
            return (this.textColor == that.getTextColor()) && (this.hintTextColor == that.getHintTextColor()) && (this.navigationTextColor == that.getNavigationTextColor()) && (this.prevIconColorTint == that.getPrevIconColorTint()) && (this.nextIconColorTint == that.getNextIconColorTint()) && (this.backIconColorTint == that.getBackIconColorTint()) && (this.prevIcon == that.getPrevIconDrawable()) && (this.nextIcon == that.getNextIconDrawable());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in turn by multiplying by 1000003 and then XORing. Swapping two
        // values, such as prevIcon and nextIcon, changes the hash because the earlier field is
        // multiplied one more time.
        int h = 1;
        h *= 1000003;
        h ^= textColor;
        h *= 1000003;
        h ^= hintTextColor;
        h *= 1000003;
        h ^= navigationTextColor;
        h *= 1000003;
        h ^= prevIconColorTint;
        h *= 1000003;
        h ^= nextIconColorTint;
        h *= 1000003;
        h ^= backIconColorTint;
        h *= 1000003;
        h ^= prevIcon;
        h *= 1000003;
        h ^= nextIcon;
        return h;
    }

    /**
     * The Parcel framework reads this public static CREATOR field by name; it builds instances
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<InlineSearchThemeConfigurationImpl> CREATOR = new Parcelable.Creator<InlineSearchThemeConfigurationImpl>() {
        @Override
        public InlineSearchThemeConfigurationImpl createFromParcel(Parcel in) {
            return new InlineSearchThemeConfigurationImpl(in);
        }

        @Override
        public InlineSearchThemeConfigurationImpl[] newArray(int size) {
            return new InlineSearchThemeConfigurationImpl[size];
        }
    };

    private static final ClassLoader classLoader = InlineSearchThemeConfigurationImpl.class.getClassLoader();

    /**
     * All eight reads are ints, so a reorder would not throw; it would silently put values into
     * the wrong fields. The order must match writeToParcel exactly.
     */
    @SuppressWarnings("ConstantConditions")
    private InlineSearchThemeConfigurationImpl(Parcel in) {
        this(
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader)
        );
    }

    /**
     * Writes each int boxed and tagged with its type; flags is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(textColor);
        dest.writeValue(hintTextColor);
        dest.writeValue(navigationTextColor);
        dest.writeValue(prevIconColorTint);
        dest.writeValue(nextIconColorTint);
        dest.writeValue(backIconColorTint);
        dest.writeValue(prevIcon);
        dest.writeValue(nextIcon);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
