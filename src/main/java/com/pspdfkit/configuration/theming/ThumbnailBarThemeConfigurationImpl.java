/*
 * Holds an immutable background color, thumbnail width and height, and a thumbnail border color,
 * and exposes them through the getters of ThumbnailBarConfiguration. equals accepts any
 * ThumbnailBarConfiguration with the same four getter values, and hashCode mixes the four fields.
 * The private Parcel constructor reads the values back in the order writeToParcel wrote them.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

// VALUE OBJECT

final class ThumbnailBarThemeConfigurationImpl extends ThumbnailBarConfiguration {

    @ColorInt private final int backgroundColor;
    /**
     * The from = 1 range on width and height is only a lint hint; the constructor does not reject
     * 0 or negative sizes.
     */
    @IntRange(from = 1)
    private final int thumbnailWidth;
    @IntRange(from = 1)
    private final int thumbnailHeight;
    @ColorInt private final int thumbnailBorderColor;

    /**
     * Stores the four ints as given; width and height sit between the two colors in both
     * constructor and parcel order.
     */
    ThumbnailBarThemeConfigurationImpl(@ColorInt int backgroundColor,
                                       @IntRange(from = 1) int thumbnailWidth,
                                       @IntRange(from = 1) int thumbnailHeight,
                                       @ColorInt int thumbnailBorderColor) {
        this.backgroundColor = backgroundColor;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.thumbnailBorderColor = thumbnailBorderColor;
    }

    @Override
    public
    @ColorInt
    int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public
    @IntRange(from = 1)
    int getThumbnailWidth() {
        return thumbnailWidth;
    }

    @Override
    public
    @IntRange(from = 1)
    int getThumbnailHeight() {
        return thumbnailHeight;
    }

    @Override
    public
    @ColorInt
    int getThumbnailBorderColor() {
        return thumbnailBorderColor;
    }

    @Override
    public String toString() {
        // Prints values as decimal ints; an opaque black border 0xFF000000 shows as
        // thumbnailBorderColor=-16777216.
        return "ThumbnailBarThemeConfiguration{" +
                "backgroundColor=" + backgroundColor +
                ", thumbnailWidth=" + thumbnailWidth +
                ", thumbnailHeight=" + thumbnailHeight +
                ", thumbnailBorderColor=" + thumbnailBorderColor +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ThumbnailBarConfiguration matches, including other implementations, when its four
        // getters return the same values.
        if (o instanceof ThumbnailBarConfiguration) {
            ThumbnailBarConfiguration that = (ThumbnailBarConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor()) && (this.thumbnailWidth == that.getThumbnailWidth()) && (this.thumbnailHeight == that.getThumbnailHeight()) && (this.thumbnailBorderColor == that.getThumbnailBorderColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Runs four rounds of multiplying by 1000003 and XORing. A 100 by 50 thumbnail hashes
        // differently from a 50 by 100 one, because width is multiplied one more time than height.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= thumbnailWidth;
        h *= 1000003;
        h ^= thumbnailHeight;
        h *= 1000003;
        h ^= thumbnailBorderColor;
        return h;
    }

    /**
     * The Parcel framework finds this public static field by name and builds instances through the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<ThumbnailBarThemeConfigurationImpl> CREATOR = new Parcelable.Creator<ThumbnailBarThemeConfigurationImpl>() {
        @Override
        public ThumbnailBarThemeConfigurationImpl createFromParcel(Parcel in) {
            return new ThumbnailBarThemeConfigurationImpl(in);
        }

        @Override
        public ThumbnailBarThemeConfigurationImpl[] newArray(int size) {
            return new ThumbnailBarThemeConfigurationImpl[size];
        }
    };

    private static final ClassLoader classLoader = ThumbnailBarThemeConfigurationImpl.class.getClassLoader();

    /**
     * All four reads are Integers, so swapping width and height here would not fail; it would
     * transpose every restored thumbnail size.
     */
    @SuppressWarnings("ConstantConditions")
    private ThumbnailBarThemeConfigurationImpl(Parcel in) {
        this(
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader)
        );
    }

    /**
     * flags is unused; this order is the layout the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(thumbnailWidth);
        dest.writeValue(thumbnailHeight);
        dest.writeValue(thumbnailBorderColor);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
