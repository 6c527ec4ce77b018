/*
 * Describes one stamp the user can pick and turns it into a StampAnnotation. A stamp is either
 * text-based (name, subject, optional subtext and optional text color) or bitmap-based; the
 * private constructor rejects mixing a bitmap with any text field. The static factories fill in
 * the constructor arguments, and createAnnotation later builds the annotation from the stored
 * values. Parcelable support writes the fields in a fixed order that the Parcel constructor reads
 * back in the same order.
 */
package com.pspdfkit.ui.dialog.stamps;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.utils.StampType;

public class StampItem implements Parcelable {

    @NonNull
    public static StampItem createWithColor(@NonNull StampType stampType, @NonNull String subject, float width, float height, @ColorInt int color) {
        // The name comes from the stamp type, and the item is marked custom only when the type is
        // StampType.CUSTOM.
        return new StampItem(stampType.getName(), subject, null, width, height, color, null, stampType == StampType.CUSTOM);
    }

    @NonNull
    public static StampItem create(@NonNull StampType stampType, @NonNull String subject, float width, float height) {
        // With no color given, textColor stays null, so createAnnotation leaves the annotation's
        // color unchanged.
        return new StampItem(stampType.getName(), subject, null, width, height, null, null, stampType == StampType.CUSTOM);
    }

    /**
     * Create a stamp item of specified size and color.
     */
    @NonNull
    public static StampItem createWithSize(@NonNull StampType stampType, @NonNull String subject, float size,
                                           @ColorInt @Nullable Integer color) {
        // The single size is used for both width and height, so the default stamp is square.
        return new StampItem(stampType.getName(), subject, null, size, size, color, null, stampType == StampType.CUSTOM);
    }

    /**
     * Create a stamp item with localized text and subtext.
     */
    @NonNull
    public static StampItem createLocalized(@NonNull StampType stampType, @NonNull String subject, @NonNull String subtext,
                                            float width, float height,  @ColorInt @Nullable Integer color) {
        return
            new StampItem(stampType.getName(), subject, subtext, width, height, color,
                null, stampType == StampType.CUSTOM);
    }

    /**
     * Creates a non-custom copy of {@code item} that uses its subject as name.
     */
    @NonNull
    public static StampItem copy(@NonNull StampItem item) {
        // The subject becomes the name and custom is forced to false, while the bitmap is carried
        // over. For a bitmap item the subject is null, which also satisfies the constructor's
        // bitmap checks.
        return
            new StampItem(item.getSubject(), item.getSubject(), item.getSubtext(), item.getWidth(), item.getHeight(),
                item.getTextColor(), item.getBitmap(), false);
    }

    @NonNull
    public static StampItem fromBitmap(@NonNull Bitmap bitmap, float width, float heigh) {
        // The name is empty and the subject, subtext and color are null, which the constructor
        // requires whenever a bitmap is given.
        return new StampItem("", null, null, width, heigh, null, bitmap, false);
    }

    @NonNull
    public static StampItem createFromText(@NonNull String text, @NonNull String subtext, float width, float height, @ColorInt @Nullable Integer color) {
        // The same text serves as both the annotation name and its subject, and the item is never
        // custom.
        return new StampItem(text, text, subtext, width, height, color, null, false);
    }

    private StampItem(@NonNull String name, @NonNull String subject, @Nullable String subtext, @FloatRange(from = 0) float width,
                      @FloatRange(from = 0) float height, @Nullable @ColorInt Integer textColor,
                      @Nullable Bitmap bitmap, boolean custom) {
        this.name = name;
        this.subject = subject;
        this.subtext = subtext;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.bitmap = bitmap;
        this.custom = custom;
        // These checks run after the fields are assigned and throw AssertionError for a bitmap
        // combined with a subject, subtext or color. For example, createFromText always passes a
        // null bitmap, so it never trips them.
        if (bitmap != null && subject != null) throw new AssertionError("Bitmap can't be used with localized subject");
        if (bitmap != null && subtext != null) throw new AssertionError("Bitmap can't be used with subtext");
        if (bitmap != null && textColor != null) throw new AssertionError("Bitmap can't be used with text color");
    }

    /**
     * Get the stamp annotation name. It is empty for stamps created from a bitmap.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Get the stamp annotation subject. Returns {@code null} for stamps created from a bitmap.
     */
    @Nullable
    public String getSubject() {
        return subject;
    }

    /**
     * Get the stamp annotation subtext. Return {@code null} if none was specified.
     */
    @Nullable
    public String getSubtext() { return subtext; }

    /**
     * Returns the default width of the stamp annotation.
     */
    @FloatRange(from = 0)
    public float getWidth() {
        return width;
    }

    /**
     * Returns the default height of the stamp annotation.
     */
    @FloatRange(from = 0)
    public float getHeight() {
        return height;
    }

    /**
     * Returns the text color of the stamp annotation.
     */
    @Nullable
    public Integer getTextColor() {
        return textColor;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Flag to keep track if this is a custom stamp.
     */
    public boolean isCustom() {
        return custom;
    }

    /**
     * Creates stamp annotation from Stamp item.
     */
    @NonNull
    public StampAnnotation createAnnotation(@IntRange(from = 0) int pageIndex) {
        StampAnnotation annotation;

        if (bitmap == null) {
            // The rectangle spans from x 0 to width, with top set to height and bottom to 0. For
            // example, width 200 and height 70 give RectF(0, 70, 200, 0).
            annotation = new StampAnnotation(pageIndex, new RectF(0, getHeight(), getWidth(), 0), getName());
            // The item's subject is stored as the annotation title, and its subtext as the
            // annotation subject.
            annotation.setTitle2(getSubject());
            annotation.setSubject2(getSubtext());

            // The color is applied only when one was given. Otherwise the annotation keeps
            // whatever color its constructor set.
            if (this.textColor != null) {
                annotation.setColor(this.textColor);
            }
        } else {
            // Bitmap stamps get no title, subject or color, matching the constructor's rule that
            // these stay null.
            annotation = new StampAnnotation(pageIndex, new RectF(0, getHeight(), getWidth(), 0), bitmap);
        }

        return annotation;
    }

    @NonNull private final String name;
    @Nullable private final String subject;
    @Nullable private final String subtext;
    private final float width;
    private final float height;
    @Nullable
    @ColorInt
    private final Integer textColor;
    @Nullable private final Bitmap bitmap;
    private boolean custom;

    /**
     * The read order must match writeToParcel exactly, or every later field would be read from the
     * wrong bytes.
     */
    private StampItem(Parcel in) {
        name = in.readString();
        subject = in.readString();
        subtext = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        // The marker byte tells a missing color apart from any int value, including 0.
        if (in.readByte() == 0) {
            textColor = null;
        } else {
            textColor = in.readInt();
        }
        // readValue returns null when a null bitmap was written, which restores text stamps
        // correctly.
        bitmap = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        custom = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(subject);
        dest.writeString(subtext);
        dest.writeFloat(width);
        dest.writeFloat(height);
        // Writing the marker byte before the int lets a null color survive the round trip.
        if (textColor == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(textColor);
        }
        dest.writeValue(bitmap);
        dest.writeByte((byte) (custom ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StampItem> CREATOR = new Parcelable.Creator<StampItem>() {
        @Override
        public StampItem createFromParcel(Parcel in) {
            return new StampItem(in);
        }

        @Override
        public StampItem[] newArray(int size) {
            return new StampItem[size];
        }
    };
}
