package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;

/**
 * Configuration for the thumbnail grid view.
 */
final class ThumbnailGridThemeConfiguration extends ThumbnailGridConfiguration {
    /**
     * All fields are final and set once, so instances never change after construction.
     */
    private final int backgroundColor;
    private final int itemLabelTextStyle;
    private final int itemLabelBackground;

    /**
     * All three parameters are plain ints (color, style resource, drawable resource). Swapping two
     * arguments still compiles and goes unnoticed.
     */
    ThumbnailGridThemeConfiguration(@ColorInt final int backgroundColor,
                                    @StyleRes int itemLabelTextStyle,
                                    @DrawableRes int itemLabelBackground) {
        this.backgroundColor = backgroundColor;
        this.itemLabelTextStyle = itemLabelTextStyle;
        this.itemLabelBackground = itemLabelBackground;
    }

    /** @return The thumbnail grid's background color. */
    @Override
    @ColorInt
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    /** @return The item label text style in the thumbnail grid. */
    @Override
    @StyleRes
    public final int getItemLabelTextStyle() {
        return itemLabelTextStyle;
    }

    /** @return The item label background drawable in the thumbnail grid. */
    @Override
    @DrawableRes
    public final int getItemLabelBackground() {
        return itemLabelBackground;
    }


    @Override
    public final String toString() {
        return "ThumbnailGridThemeConfiguration{" +
                "backgroundColor=" + backgroundColor + ", " +
                "itemLabelTextStyle=" + itemLabelTextStyle + ", " +
                "itemLabelBackground=" + itemLabelBackground +
                "}";
    }

    /**
     * Equality is by value against any ThumbnailGridConfiguration, not only this class. The three getters are compared, so
     * two configurations with the same color, style and drawable are equal whatever their concrete
     * class.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof ThumbnailGridConfiguration) {
            ThumbnailGridConfiguration that = (ThumbnailGridConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor() && this.itemLabelTextStyle == that.getItemLabelTextStyle()
                    && this.itemLabelBackground == that.getItemLabelBackground());
        }
        return false;
    }

    /**
     * Multiply-then-xor over the fields in the same order equals compares them, so equal objects
     * always hash alike. With only backgroundColor = 1: 1 * 1000003 = 1000003, then 1000003 ^ 1 = 1000002, then
     * two more multiplies by 1000003 (the int overflow is intended and harmless).
     */
    @Override
    public final int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= itemLabelTextStyle;
        h *= 1000003;
        h ^= itemLabelBackground;
        return h;
    }

    /**
     * Recreates instances from a Parcel through the private Parcel constructor below.
     */
    public static final Parcelable.Creator<ThumbnailGridThemeConfiguration> CREATOR = new Parcelable.Creator<ThumbnailGridThemeConfiguration>() {
        @Override
        public ThumbnailGridThemeConfiguration createFromParcel(Parcel in) {
            return new ThumbnailGridThemeConfiguration(in);
        }

        @Override
        public ThumbnailGridThemeConfiguration[] newArray(int size) {
            // The array's elements are all null until the caller fills them.
            return new ThumbnailGridThemeConfiguration[size];
        }
    };

    /**
     * Read once per class so the Parcel constructor can box and unbox the three ints with
     * readValue.
     */
    private static final ClassLoader CLASS_LOADER = ThumbnailGridThemeConfiguration.class.getClassLoader();

    /**
     * Reads the three values back in exactly the order writeToParcel wrote them (background color, label text style, label background).
     * Reordering either side would silently swap the background color, text style and label
     * background.
     */
    private ThumbnailGridThemeConfiguration(Parcel in) {
        this(
                (int) in.readValue(CLASS_LOADER),
                (int) in.readValue(CLASS_LOADER),
                (int) in.readValue(CLASS_LOADER)
        );
    }

    /**
     * Writes each int as a boxed value. This order must match the reads in the Parcel constructor.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes the int and records a type tag before it. That is why the constructor
        // reads with readValue and not readInt.
        dest.writeValue(this.backgroundColor);
        dest.writeValue(this.itemLabelTextStyle);
        dest.writeValue(this.itemLabelBackground);
    }

    @Override
    public final int describeContents() {
        // Zero: the parcel holds only ints and no file descriptors.
        return 0;
    }
}
