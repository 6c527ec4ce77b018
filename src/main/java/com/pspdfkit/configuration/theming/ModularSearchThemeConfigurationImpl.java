/*
 * Holds an immutable set of eleven color ints and one drawable resource id, and exposes them
 * through the getters of ModularSearchTheme. Nothing changes after construction. equals and
 * hashCode cover all twelve values, and equals accepts any ModularSearchTheme by comparing through
 * its getters. writeToParcel writes the twelve values and the private Parcel constructor reads
 * them back in the same order. Since every value is an int, that order is the only thing that ties
 * each value to its field.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

// VALUE OBJECT

final class ModularSearchThemeConfigurationImpl extends ModularSearchTheme {

    /**
     * Color fields are packed ARGB ints; the constructor accepts any int.
     */
    @ColorInt private final int backgroundColor;
    @ColorInt private final int inputFieldTextColor;
    @ColorInt private final int inputFieldHintColor;
    @ColorInt private final int inputFieldBackgroundColor;
    @ColorInt private final int separatorColor;
    @ColorInt private final int listItemBackgroundColor;
    @ColorInt private final int listItemTitleColor;
    @ColorInt private final int listItemSubtitleColor;
    /**
     * listSelector is a drawable resource id and the ninth value in both constructor and parcel
     * order; its getter is getListItemSelector.
     */
    @DrawableRes private final int listSelector;
    @ColorInt private final int highlightBackgroundColor;
    @ColorInt private final int highlightTextColor;
    @ColorInt private final int highlightBorderColor;

    /**
     * Stores all twelve arguments unchanged, without validation. Callers must keep this exact
     * order, because every parameter is an int and the compiler cannot catch a swap.
     */
    ModularSearchThemeConfigurationImpl(@ColorInt int backgroundColor,
                                        @ColorInt int inputFieldTextColor,
                                        @ColorInt int inputFieldHintColor,
                                        @ColorInt int inputFieldBackgroundColor,
                                        @ColorInt int separatorColor,
                                        @ColorInt int listItemBackgroundColor,
                                        @ColorInt int listItemTitleColor,
                                        @ColorInt int listItemSubtitleColor,
                                        @DrawableRes int listSelector,
                                        @ColorInt int highlightBackgroundColor,
                                        @ColorInt int highlightTextColor,
                                        @ColorInt int highlightBorderColor) {
        this.backgroundColor = backgroundColor;
        this.inputFieldTextColor = inputFieldTextColor;
        this.inputFieldHintColor = inputFieldHintColor;
        this.inputFieldBackgroundColor = inputFieldBackgroundColor;
        this.separatorColor = separatorColor;
        this.listItemBackgroundColor = listItemBackgroundColor;
        this.listItemTitleColor = listItemTitleColor;
        this.listItemSubtitleColor = listItemSubtitleColor;
        this.listSelector = listSelector;
        this.highlightBackgroundColor = highlightBackgroundColor;
        this.highlightTextColor = highlightTextColor;
        this.highlightBorderColor = highlightBorderColor;
    }

    @Override
    public
    @ColorInt
    int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public
    @ColorInt
    int getInputFieldTextColor() {
        return inputFieldTextColor;
    }

    @Override
    public
    @ColorInt
    int getInputFieldHintColor() {
        return inputFieldHintColor;
    }

    @Override
    public
    @ColorInt
    int getInputFieldBackgroundColor() {
        return inputFieldBackgroundColor;
    }

    @Override
    public
    @ColorInt
    int getSeparatorColor() {
        return separatorColor;
    }

    @Override
    public
    @ColorInt
    int getListItemBackgroundColor() {
        return listItemBackgroundColor;
    }

    @Override
    public
    @ColorInt
    int getListItemTitleColor() {
        return listItemTitleColor;
    }

    @Override
    public
    @ColorInt
    int getListItemSubtitleColor() {
        return listItemSubtitleColor;
    }

    @Override
    public
    @DrawableRes
    int getListItemSelector() {
        return listSelector;
    }

    @Override
    public
    @ColorInt
    int getHighlightBackgroundColor() {
        return highlightBackgroundColor;
    }

    @Override
    public
    @ColorInt
    int getHighlightTextColor() {
        return highlightTextColor;
    }

    @Override
    public
    @ColorInt
    int getHighlightBorderColor() {
        return highlightBorderColor;
    }

    @Override
    public String toString() {
        // Prints decimal ints; the selector appears under the field name listSelector rather than
        // the getter name.
        return "ModularSearchThemeConfiguration{" +
                "backgroundColor=" + backgroundColor +
                ", inputFieldTextColor=" + inputFieldTextColor +
                ", inputFieldHintColor=" + inputFieldHintColor +
                ", inputFieldBackgroundColor=" + inputFieldBackgroundColor +
                ", separatorColor=" + separatorColor +
                ", listItemBackgroundColor=" + listItemBackgroundColor +
                ", listItemTitleColor=" + listItemTitleColor +
                ", listItemSubtitleColor=" + listItemSubtitleColor +
                ", listSelector=" + listSelector +
                ", highlightBackgroundColor=" + highlightBackgroundColor +
                ", highlightTextColor=" + highlightTextColor +
                ", highlightBorderColor=" + highlightBorderColor +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Other ModularSearchTheme implementations compare equal when their twelve getters match;
        // the selector is compared through getListItemSelector.
        if (o instanceof ModularSearchTheme) {
            ModularSearchTheme that = (ModularSearchTheme) o;
            return (this.backgroundColor == that.getBackgroundColor()) && (this.inputFieldTextColor == that.getInputFieldTextColor()) && (this.inputFieldHintColor == that.getInputFieldHintColor()) && (this.inputFieldBackgroundColor == that.getInputFieldBackgroundColor()) && (this.separatorColor == that.getSeparatorColor()) && (this.listItemBackgroundColor == that.getListItemBackgroundColor()) && (this.listItemTitleColor == that.getListItemTitleColor()) && (this.listItemSubtitleColor == that.getListItemSubtitleColor()) && (this.listSelector == that.getListItemSelector()) && (this.highlightBackgroundColor == that.getHighlightBackgroundColor()) && (this.highlightTextColor == that.getHighlightTextColor()) && (this.highlightBorderColor == that.getHighlightBorderColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each of the twelve steps multiplies by 1000003 and XORs in one field. For example, with
        // backgroundColor 0 and inputFieldTextColor 5, h goes from 1 to 1000003 after the first
        // multiply. The XOR with 0 leaves it unchanged, then it becomes 1000003 * 1000003 wrapped
        // to int before 5 is XORed in.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= inputFieldTextColor;
        h *= 1000003;
        h ^= inputFieldHintColor;
        h *= 1000003;
        h ^= inputFieldBackgroundColor;
        h *= 1000003;
        h ^= separatorColor;
        h *= 1000003;
        h ^= listItemBackgroundColor;
        h *= 1000003;
        h ^= listItemTitleColor;
        h *= 1000003;
        h ^= listItemSubtitleColor;
        h *= 1000003;
        h ^= listSelector;
        h *= 1000003;
        h ^= highlightBackgroundColor;
        h *= 1000003;
        h ^= highlightTextColor;
        h *= 1000003;
        h ^= highlightBorderColor;
        return h;
    }

    /**
     * The Parcel framework finds this public static field by name. It hands creation to the
     * private Parcel constructor, and newArray allocates typed arrays.
     */
    public static final Parcelable.Creator<ModularSearchThemeConfigurationImpl> CREATOR = new Parcelable.Creator<ModularSearchThemeConfigurationImpl>() {
        @Override
        public ModularSearchThemeConfigurationImpl createFromParcel(Parcel in) {
            return new ModularSearchThemeConfigurationImpl(in);
        }

        @Override
        public ModularSearchThemeConfigurationImpl[] newArray(int size) {
            return new ModularSearchThemeConfigurationImpl[size];
        }
    };

    /**
     * Resolved once per class and passed to each readValue call.
     */
    private static final ClassLoader classLoader = ModularSearchThemeConfigurationImpl.class.getClassLoader();

    /**
     * Reads twelve boxed Integers in the order writeToParcel wrote them. Because all share one
     * type, a misordered read throws nothing; it quietly swaps values, such as moving the
     * listSelector id into a color field.
     */
    @SuppressWarnings("ConstantConditions")
    private ModularSearchThemeConfigurationImpl(Parcel in) {
        this(
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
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
     * The order here defines the parcel layout: background color, the three input field values,
     * separator, the three list item colors, selector, then the three highlight colors. flags is
     * unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(inputFieldTextColor);
        dest.writeValue(inputFieldHintColor);
        dest.writeValue(inputFieldBackgroundColor);
        dest.writeValue(separatorColor);
        dest.writeValue(listItemBackgroundColor);
        dest.writeValue(listItemTitleColor);
        dest.writeValue(listItemSubtitleColor);
        dest.writeValue(listSelector);
        dest.writeValue(highlightBackgroundColor);
        dest.writeValue(highlightTextColor);
        dest.writeValue(highlightBorderColor);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
