/*
 * Immutable value implementation of the abstract ink signature that holds an id, ink color, line
 * width and stroke points. It compares and hashes these field by field, and it writes them to a
 * Parcel in the same order its private constructor reads them back.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

import java.util.List;

final class DefaultInkSignature extends InkSignature {

    private final long id;
    private final @ColorInt int inkColor;
    private final float lineWidthPdf;
    private final List<List<PointF>> lines;

    // The on device ink signature id is -1.
    DefaultInkSignature(long id, @ColorInt int inkColor, float lineWidth, List<List<PointF>> lines) {
        this.id = id;
        this.inkColor = inkColor;
        this.lineWidthPdf = lineWidth;
        // Only lines is null-checked, because the other fields are primitives and equals and
        // hashCode call methods on lines directly.
        if (lines == null) {
            throw new NullPointerException("Null lines");
        }
        this.lines = lines;
    }

    @Override public final long getId() {
        return id;
    }

    @Override public final @ColorInt int getInkColor() {
        return inkColor;
    }

    @Override public final float getLineWidth() {
        return lineWidthPdf;
    }

    @Override public final List<List<PointF>> getLines() {
        return lines;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any InkSignature, not only this class, and reads the other side through its
        // getters. The width is compared by bit pattern, so NaN equals NaN and 0.0f differs from
        // -0.0f.
        if (o instanceof InkSignature) {
            InkSignature that = (InkSignature) o;
            return ((this.id == that.getId())
                    && (this.inkColor == that.getInkColor())
                    && (Float.floatToIntBits(this.lineWidthPdf) == Float.floatToIntBits(that.getLineWidth()))
                    && (this.lines.equals(that.getLines())));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into an int by XORing its high and low halves, then mixes it in with
        // the 1000003 multiplier like the other fields.
        h ^= (int) ((id >>> 32) ^ id);
        h *= 1000003;
        h ^= inkColor;
        h *= 1000003;
        h ^= Float.floatToIntBits(lineWidthPdf);
        h *= 1000003;
        h ^= lines.hashCode();
        return h;
    }

    public static final Parcelable.Creator<DefaultInkSignature> CREATOR = new Parcelable.Creator<DefaultInkSignature>() {
        @Override public final DefaultInkSignature createFromParcel(Parcel in) {
            return new DefaultInkSignature(in);
        }

        @Override public final DefaultInkSignature[] newArray(int size) {
            return new DefaultInkSignature[size];
        }
    };

    /**
     * This loader is handed to readValue so that the nested values in the parcel can be resolved.
     */
    private static final ClassLoader CLASS_LOADER = DefaultInkSignature.class.getClassLoader();

    @SuppressWarnings("unchecked")
    private DefaultInkSignature(Parcel partial) {
        // Reads values in the exact order writeToParcel writes them: id, color, width, lines.
        // Changing either side alone would assign values to the wrong fields.
        this(
                (Long) partial.readValue(CLASS_LOADER),
                (Integer) partial.readValue(CLASS_LOADER),
                (Float) partial.readValue(CLASS_LOADER),
                (List<List<PointF>>) partial.readValue(CLASS_LOADER));
    }

    @Override public final int describeContents() {
        return 0;
    }

    @Override public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(inkColor);
        dest.writeValue(lineWidthPdf);
        dest.writeValue(lines);
    }

}
