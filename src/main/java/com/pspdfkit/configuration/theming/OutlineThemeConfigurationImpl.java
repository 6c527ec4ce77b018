/*
 * Holds eight int settings for the outline view theme: four colors and four drawable resource ids.
 * The getters expose them to callers through the OutlineViewTheme type. equals and hashCode give
 * the object value semantics. The Parcelable members let it cross process or bundle boundaries.
 * writeToParcel writes the values and CREATOR rebuilds the object through the private Parcel
 * constructor, which reads them back in the same fixed order.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

// VALUE OBJECT

final class OutlineThemeConfigurationImpl extends OutlineViewTheme {

    /**
     * Immutable value object for the outline view theme. listSelector and the three bookmark icons
     * are drawable resource ids. The rest are colors.
     */
    @ColorInt private final int backgroundColor;
    /**
     * Exposed through getListItemSelector rather than a getter named after the field, and equals
     * pairs it with that getter.
     */
    @DrawableRes private final int listSelector;
    @ColorInt private final int defaultTextColor;
    @ColorInt private final int bookmarksBarIconColor;
    @ColorInt private final int bookmarksBarBackgroundColor;
    @DrawableRes private final int bookmarksAddIcon;
    @DrawableRes private final int bookmarksEditIcon;
    @DrawableRes private final int bookmarksDoneIcon;

    /**
     * Parameter order is the parcel layout read back by the Parcel constructor. All eight values
     * are ints, so misordering goes undetected.
     */
    OutlineThemeConfigurationImpl(@ColorInt int backgroundColor,
                                  @DrawableRes int listSelector,
                                  @ColorInt int defaultTextColor,
                                  @ColorInt int bookmarksBarIconColor,
                                  @ColorInt int bookmarksBarBackgroundColor,
                                  @DrawableRes int bookmarksAddIcon,
                                  @DrawableRes int bookmarksEditIcon,
                                  @DrawableRes int bookmarksDoneIcon) {
        // Values are stored as given with no range or existence check, so zero or any other int is
        // accepted.
        this.backgroundColor = backgroundColor;
        this.listSelector = listSelector;
        this.defaultTextColor = defaultTextColor;
        this.bookmarksBarIconColor = bookmarksBarIconColor;
        this.bookmarksBarBackgroundColor = bookmarksBarBackgroundColor;
        this.bookmarksAddIcon = bookmarksAddIcon;
        this.bookmarksEditIcon = bookmarksEditIcon;
        this.bookmarksDoneIcon = bookmarksDoneIcon;
    }

    @Override
    public
    @ColorInt
    int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public
    @DrawableRes
    int getListItemSelector() {
        // This is the one getter whose name differs from the field it returns.
        return listSelector;
    }

    @Override
    public
    @ColorInt
    int getDefaultTextColor() {
        return defaultTextColor;
    }

    @Override
    public
    @ColorInt
    int getBookmarksBarBackgroundColor() {
        return bookmarksBarBackgroundColor;
    }

    @Override
    public
    @ColorInt
    int getBookmarksBarIconColor() {
        return bookmarksBarIconColor;
    }

    @Override
    public
    @DrawableRes
    int getBookmarksAddIcon() {
        return bookmarksAddIcon;
    }

    @Override
    public
    @DrawableRes
    int getBookmarksEditIcon() {
        return bookmarksEditIcon;
    }

    @Override
    public
    @DrawableRes
    int getBookmarksDoneIcon() {
        return bookmarksDoneIcon;
    }

    @Override
    public String toString() {
        // Prints the raw ints, so colors appear as signed decimals rather than hex. For example,
        // opaque white 0xFFFFFFFF prints as -1.
        return "OutlineThemeConfiguration{" +
                "backgroundColor=" + backgroundColor +
                ", listSelector=" + listSelector +
                ", defaultTextColor=" + defaultTextColor +
                ", bookmarksBarIconColor=" + bookmarksBarIconColor +
                ", bookmarksBarBackgroundColor=" + bookmarksBarBackgroundColor +
                ", bookmarksAddIcon=" + bookmarksAddIcon +
                ", bookmarksEditIcon=" + bookmarksEditIcon +
                ", bookmarksDoneIcon=" + bookmarksDoneIcon +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut that skips the eight getter calls.
        if (o == this) {
            return true;
        }
        // Compares by value with any OutlineViewTheme through its getters, not only this class.
        if (o instanceof OutlineViewTheme) {
            OutlineViewTheme that = (OutlineViewTheme) o;
            // Any OutlineViewTheme carrying the same eight values counts as equal here. A
            // hash-based collection mixing implementations needs their hashCode results to agree
            // as well.
            return (this.backgroundColor == that.getBackgroundColor()) && (this.listSelector == that.getListItemSelector()) && (this.defaultTextColor == that.getDefaultTextColor()) && (this.bookmarksBarIconColor == that.getBookmarksBarIconColor()) && (this.bookmarksBarBackgroundColor == that.getBookmarksBarBackgroundColor()) && (this.bookmarksAddIcon == that.getBookmarksAddIcon()) && (this.bookmarksEditIcon == that.getBookmarksEditIcon()) && (this.bookmarksDoneIcon == that.getBookmarksDoneIcon());
        }
        // A null argument also ends here, because instanceof is false for null.
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the fields in declaration order with the 1000003 multiply-xor scheme. Keep this
        // in step with the fields equals compares.
        int h = 1;
        // Worked case with all fields zero: h goes 1, 1000003, then 1000003 * 1000003 wrapped to
        // int, and so on. Each xor then changes nothing. Int overflow wraps silently and never
        // throws.
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= listSelector;
        h *= 1000003;
        h ^= defaultTextColor;
        h *= 1000003;
        h ^= bookmarksBarIconColor;
        h *= 1000003;
        h ^= bookmarksBarBackgroundColor;
        h *= 1000003;
        h ^= bookmarksAddIcon;
        h *= 1000003;
        h ^= bookmarksEditIcon;
        h *= 1000003;
        h ^= bookmarksDoneIcon;
        return h;
    }

    /**
     * Parcel looks up this static field by name to rebuild instances. createFromParcel simply
     * hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<OutlineThemeConfigurationImpl> CREATOR = new Parcelable.Creator<OutlineThemeConfigurationImpl>() {
        @Override
        public OutlineThemeConfigurationImpl createFromParcel(Parcel in) {
            return new OutlineThemeConfigurationImpl(in);
        }

        @Override
        public OutlineThemeConfigurationImpl[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new OutlineThemeConfigurationImpl[size];
        }
    };

    /**
     * Passed to readValue. Only boxed ints are read back.
     */
    private static final ClassLoader classLoader = OutlineThemeConfigurationImpl.class.getClassLoader();

    /**
     * Positional reads cast to int. A null or wrong-typed slot throws, and the order must follow
     * writeToParcel.
     */
    @SuppressWarnings("ConstantConditions")
    private OutlineThemeConfigurationImpl(Parcel in) {
        // Java evaluates constructor arguments left to right. That guarantees the eight readValue
        // calls run in parcel order and land in the matching parameters.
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
     * Writes in constructor order. Changing one order without the other shifts values between
     * fields after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each int to Integer and records a type tag before the value. That is
        // why readValue returns an Integer that the casts can unbox.
        dest.writeValue(backgroundColor);
        dest.writeValue(listSelector);
        dest.writeValue(defaultTextColor);
        dest.writeValue(bookmarksBarIconColor);
        dest.writeValue(bookmarksBarBackgroundColor);
        dest.writeValue(bookmarksAddIcon);
        dest.writeValue(bookmarksEditIcon);
        dest.writeValue(bookmarksDoneIcon);
    }

    @Override
    public int describeContents() {
        // Zero because none of the contents is a file descriptor needing special handling.
        return 0;
    }

}
