/*
 * Holds an immutable set of ARGB color ints, integer sizes and one float ratio, and exposes them
 * through the getters of DocumentSearchTheme. Values are fixed at construction and never change
 * afterwards. equals and hashCode cover all ten values, and equals accepts any
 * DocumentSearchTheme, not only this class. For Parcel transport, writeToParcel writes the ten
 * values in a fixed order and the private Parcel constructor reads them back in that same order,
 * so the two lists must change together.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;

// VALUE OBJECT

final class DocumentThemeConfigurationImpl extends DocumentSearchTheme {

    @ColorInt private final int backgroundColor;
    @ColorInt private final int searchResultBackgroundColor;
    @ColorInt private final int searchResultBorderColor;
    /**
     * The from = 0 ranges on these sizes are lint annotations only; the constructor stores
     * negative values without complaint.
     */
    @IntRange(from = 0) private final int searchResultBorderWidth;
    @IntRange(from = 0) private final int searchResultPadding;
    @IntRange(from = 0) private final int searchResultAnnotationPadding;
    @IntRange(from = 0) private final int searchResultAnimationPadding;
    /**
     * This is the only float field; equals and hashCode compare it through Float.floatToIntBits,
     * never with ==.
     */
    @FloatRange(from = 0) private final float searchResultCornerRadiusToHeightRatio;
    @IntRange(from = 0) private final int searchResultMinCornerRadius;
    @IntRange(from = 0) private final int searchResultMaxCornerRadius;

    /**
     * Stores each argument as given, with no range checks and no check that the minimum corner
     * radius is at most the maximum. Its parameter order is the order in which the Parcel
     * constructor passes values.
     */
    DocumentThemeConfigurationImpl(@ColorInt int backgroundColor,
                                   @ColorInt int searchResultBackgroundColor,
                                   @ColorInt int searchResultBorderColor,
                                   @IntRange(from = 0) int searchResultBorderWidth,
                                   @IntRange(from = 0) int searchResultPadding,
                                   @IntRange(from = 0) int searchResultAnnotationPadding,
                                   @IntRange(from = 0) int searchResultAnimationPadding,
                                   @FloatRange(from = 0) float searchResultCornerRadiusToHeightRatio,
                                   @IntRange(from = 0) int searchResultMinCornerRadius,
                                   @IntRange(from = 0) int searchResultMaxCornerRadius) {
        this.backgroundColor = backgroundColor;
        this.searchResultBackgroundColor = searchResultBackgroundColor;
        this.searchResultBorderColor = searchResultBorderColor;
        this.searchResultBorderWidth = searchResultBorderWidth;
        this.searchResultPadding = searchResultPadding;
        this.searchResultAnnotationPadding = searchResultAnnotationPadding;
        this.searchResultAnimationPadding = searchResultAnimationPadding;
        this.searchResultCornerRadiusToHeightRatio = searchResultCornerRadiusToHeightRatio;
        this.searchResultMinCornerRadius = searchResultMinCornerRadius;
        this.searchResultMaxCornerRadius = searchResultMaxCornerRadius;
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
    int getSearchResultBackgroundColor() {
        return searchResultBackgroundColor;
    }

    @Override
    public
    @ColorInt
    int getSearchResultBorderColor() {
        return searchResultBorderColor;
    }

    @Override
    public
    @IntRange(from = 0)
    int getSearchResultBorderWidth() {
        return searchResultBorderWidth;
    }

    @Override
    public
    @IntRange(from = 0)
    int getSearchResultPadding() {
        return searchResultPadding;
    }

    @Override
    public
    @IntRange(from = 0)
    int getSearchResultAnnotationPadding() {
        return searchResultAnnotationPadding;
    }

    @Override
    public
    @IntRange(from = 0)
    int getSearchResultAnimationPadding() {
        return searchResultAnimationPadding;
    }

    @Override
    public
    @FloatRange(from = 0)
    float getSearchResultCornerRadiusToHeightRatio() {
        return searchResultCornerRadiusToHeightRatio;
    }

    @Override
    public
    @IntRange(from = 0)
    int getSearchResultCornerRadiusMin() {
        return searchResultMinCornerRadius;
    }

    @Override
    public
    @IntRange(from = 0)
    int getSearchResultCornerRadiusMax() {
        return searchResultMaxCornerRadius;
    }

    /**
     * Colors print as signed decimal ints, not hex: an opaque white color 0xFFFFFFFF appears as
     * backgroundColor=-1.
     */
    @Override
    public String toString() {
        return "DocumentThemeConfiguration{" +
                "backgroundColor=" + backgroundColor +
                ", searchResultBackgroundColor=" + searchResultBackgroundColor +
                ", searchResultBorderColor=" + searchResultBorderColor +
                ", searchResultBorderWidth=" + searchResultBorderWidth +
                ", searchResultPadding=" + searchResultPadding +
                ", searchResultAnnotationPadding=" + searchResultAnnotationPadding +
                ", searchResultAnimationPadding=" + searchResultAnimationPadding +
                ", searchResultCornerRadiusToHeightRatio=" + searchResultCornerRadiusToHeightRatio +
                ", searchResultMinCornerRadius=" + searchResultMinCornerRadius +
                ", searchResultMaxCornerRadius=" + searchResultMaxCornerRadius +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any DocumentSearchTheme qualifies, so another implementation with the same ten getter
        // values compares equal; the other side is always read through its getters, not its
        // fields.
        if (o instanceof DocumentSearchTheme) {
            DocumentSearchTheme that = (DocumentSearchTheme) o;
            // Comparing the ratio by its bit pattern makes NaN equal to NaN but 0.0f unequal to
            // -0.0f, the same as Float.equals and the hash below.
            return (this.backgroundColor == that.getBackgroundColor()) && (this.searchResultBackgroundColor == that.getSearchResultBackgroundColor()) && (this.searchResultBorderColor == that.getSearchResultBorderColor()) && (this.searchResultBorderWidth == that.getSearchResultBorderWidth()) && (this.searchResultPadding == that.getSearchResultPadding()) && (this.searchResultAnnotationPadding == that.getSearchResultAnnotationPadding()) && (this.searchResultAnimationPadding == that.getSearchResultAnimationPadding()) && (Float.floatToIntBits(this.searchResultCornerRadiusToHeightRatio) == Float.floatToIntBits(that.getSearchResultCornerRadiusToHeightRatio())) && (this.searchResultMinCornerRadius == that.getSearchResultCornerRadiusMin()) && (this.searchResultMaxCornerRadius == that.getSearchResultCornerRadiusMax());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 1000003 and XORs in the next field, so field
        // order affects the result. Starting from h = 1, the first multiply gives 1000003, and a
        // backgroundColor of 0 leaves it unchanged before the next multiply; overflow wraps in int
        // arithmetic.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= searchResultBackgroundColor;
        h *= 1000003;
        h ^= searchResultBorderColor;
        h *= 1000003;
        h ^= searchResultBorderWidth;
        h *= 1000003;
        h ^= searchResultPadding;
        h *= 1000003;
        h ^= searchResultAnnotationPadding;
        h *= 1000003;
        h ^= searchResultAnimationPadding;
        h *= 1000003;
        // The ratio is hashed by its bits, the same way equals compares it, so equal objects hash
        // equally.
        h ^= Float.floatToIntBits(searchResultCornerRadiusToHeightRatio);
        h *= 1000003;
        h ^= searchResultMinCornerRadius;
        h *= 1000003;
        h ^= searchResultMaxCornerRadius;
        return h;
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances from a Parcel;
     * createFromParcel hands the work to the private Parcel constructor.
     */
    public static final Parcelable.Creator<DocumentThemeConfigurationImpl> CREATOR = new Parcelable.Creator<DocumentThemeConfigurationImpl>() {
        @Override
        public DocumentThemeConfigurationImpl createFromParcel(Parcel in) {
            return new DocumentThemeConfigurationImpl(in);
        }

        @Override
        public DocumentThemeConfigurationImpl[] newArray(int size) {
            return new DocumentThemeConfigurationImpl[size];
        }
    };

    /**
     * Resolved once per class and handed to each readValue call below.
     */
    private static final ClassLoader classLoader = DocumentThemeConfigurationImpl.class.getClassLoader();

    /**
     * Reads ten values in exactly the order writeToParcel wrote them: seven ints, the float ratio,
     * then the two corner radii. Each readValue returns a boxed Object that the cast unboxes, so a
     * Float arriving at an int cast, or the reverse, throws ClassCastException.
     */
    @SuppressWarnings("ConstantConditions")
    private DocumentThemeConfigurationImpl(Parcel in) {
        this(
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (float) in.readValue(classLoader),
                (int) in.readValue(classLoader),
                (int) in.readValue(classLoader)
        );
    }

    /**
     * writeValue tags each boxed value with its type before the payload, and flags is ignored. A
     * new field must be added here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(searchResultBackgroundColor);
        dest.writeValue(searchResultBorderColor);
        dest.writeValue(searchResultBorderWidth);
        dest.writeValue(searchResultPadding);
        dest.writeValue(searchResultAnnotationPadding);
        dest.writeValue(searchResultAnimationPadding);
        dest.writeValue(searchResultCornerRadiusToHeightRatio);
        dest.writeValue(searchResultMinCornerRadius);
        dest.writeValue(searchResultMaxCornerRadius);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
