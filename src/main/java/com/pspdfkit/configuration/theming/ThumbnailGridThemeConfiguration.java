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
    private final int a;
    private final int b;
    private final int c;

    ThumbnailGridThemeConfiguration(@ColorInt final int backgroundColor,
                                    @StyleRes int itemLabelTextStyle,
                                    @DrawableRes int itemLabelBackground) {
        this.a = backgroundColor;
        this.b = itemLabelTextStyle;
        this.c = itemLabelBackground;
    }

    /** @return The thumbnail grid's background color. */
    @Override
    @ColorInt
    public final int getBackgroundColor() {
        return a;
    }

    /** @return The item label text style in the thumbnail grid. */
    @Override
    @StyleRes
    public final int getItemLabelTextStyle() {
        return b;
    }

    /** @return The item label background drawable in the thumbnail grid. */
    @Override
    @DrawableRes
    public final int getItemLabelBackground() {
        return c;
    }


    @Override
    public final String toString() {
        return "ThumbnailGridThemeConfiguration{" +
                "backgroundColor=" + a + ", " +
                "itemLabelTextStyle=" + b + ", " +
                "itemLabelBackground=" + c +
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
        if (o instanceof ThumbnailGridConfiguration) {
            ThumbnailGridConfiguration that = (ThumbnailGridConfiguration) o;
            return (this.a == that.getBackgroundColor() && this.b == that.getItemLabelTextStyle()
                    && this.c == that.getItemLabelBackground());
        }
        return false;
    }

    /**
     * Multiply-then-xor over the fields in the same order equals compares them, so equal objects
     * always hash alike. With only a = 1: 1 * 1000003 = 1000003, then 1000003 ^ 1 = 1000002, then
     * two more multiplies by 1000003 (the int overflow is intended and harmless).
     */
    @Override
    public final int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= a;
        h *= 1000003;
        h ^= b;
        h *= 1000003;
        h ^= c;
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
            return new ThumbnailGridThemeConfiguration[size];
        }
    };

    /**
     * Read once per class so the Parcel constructor can box and unbox the three ints with
     * readValue.
     */
    private static final ClassLoader d = ThumbnailGridThemeConfiguration.class.getClassLoader();

    /**
     * Reads the three values back in exactly the order writeToParcel wrote them (a, b, c).
     * Reordering either side would silently swap the background color, text style and label
     * background.
     */
    private ThumbnailGridThemeConfiguration(Parcel in) {
        this(
                (int) in.readValue(d),
                (int) in.readValue(d),
                (int) in.readValue(d)
        );
    }

    /**
     * Writes each int as a boxed value. This order must match the reads in the Parcel constructor.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.a);
        dest.writeValue(this.b);
        dest.writeValue(this.c);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
