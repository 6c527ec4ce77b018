/*
 * Holds one fixed snapshot of annotation editing settings and lets it travel through Android
 * Parcels. The package-private constructor, used by the builder and by the parcel path, rejects a
 * null type list or intervals array and stores every other value as given. writeToParcel writes
 * the seventeen fields as tagged boxed values in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together. equals and hashCode cover the same seventeen values: the float is compared by bit
 * pattern and the array by content.
 */
package com.pspdfkit.configuration.annotations;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.pspdfkit.annotations.AnnotationType;

import java.util.Arrays;
import java.util.List;

/**
 * Immutable, parcelable implementation of {@link AnnotationEditingConfiguration}.
 */
final class ValueAnnotationEditingConfiguration extends AnnotationEditingConfiguration {

    /**
     * Each field matches one builder field and is final, but the list and array they refer to are
     * not copied on construction.
     */
    private final boolean annotationEditingEnabled;
    private final List<AnnotationType> editableAnnotationTypes;
    private final String defaultCreatorName;
    private final int selectionBorderColor;
    private final int selectionScaleHandleColor;
    private final int selectionBorderWidth;
    private final int selectionPadding;
    private final boolean selectionResizeEnabled;
    private final boolean guideLinesEnabled;
    private final int guideLineWidth;
    private final int guideLineColor;
    private final float guideSnapAllowance;
    private final int guideLineIncrease;
    private final float[] guideLineIntervals;
    private final boolean annotationInspectorEnabled;
    private final boolean signatureSavingEnabled;
    private final boolean customerSignatureFeatureEnabled;

    /**
     * Android looks up this static field by name to rebuild instances when unparcelling. newArray
     * lets the platform create typed arrays of the right size.
     */
    public static final Parcelable.Creator<ValueAnnotationEditingConfiguration> CREATOR =
            new Parcelable.Creator<ValueAnnotationEditingConfiguration>() {
                @Override
                public ValueAnnotationEditingConfiguration createFromParcel(Parcel parcel) {
                    return new ValueAnnotationEditingConfiguration(parcel);
                }

                @Override
                public ValueAnnotationEditingConfiguration[] newArray(int size) {
                    return new ValueAnnotationEditingConfiguration[size];
                }
            };

    /**
     * Passed to every readValue call so that class-based values in the parcel are resolved with
     * this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = ValueAnnotationEditingConfiguration.class.getClassLoader();

    ValueAnnotationEditingConfiguration(
            boolean annotationEditingEnabled,
            List<AnnotationType> editableAnnotationTypes,
            String defaultCreatorName,
            int selectionBorderColor,
            int selectionScaleHandleColor,
            int selectionBorderWidth,
            int selectionPadding,
            boolean selectionResizeEnabled,
            boolean guideLinesEnabled,
            int guideLineWidth,
            int guideLineColor,
            float guideSnapAllowance,
            int guideLineIncrease,
            float[] guideLineIntervals,
            boolean annotationInspectorEnabled,
            boolean signatureSavingEnabled,
            boolean customerSignatureFeatureEnabled) {
        this.annotationEditingEnabled = annotationEditingEnabled;
        // Only the list and the intervals array are null-checked. defaultCreatorName may be null,
        // and the remaining parameters are primitives.
        if (editableAnnotationTypes == null) {
            throw new NullPointerException("Null editableAnnotationTypes");
        }
        this.editableAnnotationTypes = editableAnnotationTypes;
        this.defaultCreatorName = defaultCreatorName;
        this.selectionBorderColor = selectionBorderColor;
        this.selectionScaleHandleColor = selectionScaleHandleColor;
        this.selectionBorderWidth = selectionBorderWidth;
        this.selectionPadding = selectionPadding;
        this.selectionResizeEnabled = selectionResizeEnabled;
        this.guideLinesEnabled = guideLinesEnabled;
        this.guideLineWidth = guideLineWidth;
        this.guideLineColor = guideLineColor;
        this.guideSnapAllowance = guideSnapAllowance;
        this.guideLineIncrease = guideLineIncrease;
        // A null array would otherwise surface later in getGuideLineIntervals or hashCode. Failing
        // here points at the caller that built the object.
        if (guideLineIntervals == null) {
            throw new NullPointerException("Null guideLineIntervals");
        }
        this.guideLineIntervals = guideLineIntervals;
        this.annotationInspectorEnabled = annotationInspectorEnabled;
        this.signatureSavingEnabled = signatureSavingEnabled;
        this.customerSignatureFeatureEnabled = customerSignatureFeatureEnabled;
    }

    /**
     * The warning is suppressed because readValue returns a raw List, and its element type is not
     * checked here.
     */
    @SuppressWarnings("unchecked")
    private ValueAnnotationEditingConfiguration(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly: a flag, the list, the name, four ints,
        // two flags, two ints, a float, an int, the array and three flags. Any shift casts the
        // wrong box and throws ClassCastException during unboxing.
        this(((Boolean) parcel.readValue(CLASS_LOADER)).booleanValue(),
                (List) parcel.readValue(CLASS_LOADER),
                (String) parcel.readValue(CLASS_LOADER),
                ((Integer) parcel.readValue(CLASS_LOADER)).intValue(),
                ((Integer) parcel.readValue(CLASS_LOADER)).intValue(),
                ((Integer) parcel.readValue(CLASS_LOADER)).intValue(),
                ((Integer) parcel.readValue(CLASS_LOADER)).intValue(),
                ((Boolean) parcel.readValue(CLASS_LOADER)).booleanValue(),
                ((Boolean) parcel.readValue(CLASS_LOADER)).booleanValue(),
                ((Integer) parcel.readValue(CLASS_LOADER)).intValue(),
                ((Integer) parcel.readValue(CLASS_LOADER)).intValue(),
                ((Float) parcel.readValue(CLASS_LOADER)).floatValue(),
                ((Integer) parcel.readValue(CLASS_LOADER)).intValue(),
                (float[]) parcel.readValue(CLASS_LOADER),
                ((Boolean) parcel.readValue(CLASS_LOADER)).booleanValue(),
                ((Boolean) parcel.readValue(CLASS_LOADER)).booleanValue(),
                ((Boolean) parcel.readValue(CLASS_LOADER)).booleanValue());
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    @Override
    @NonNull
    public List<AnnotationType> getEditableAnnotationTypes() {
        // Returns the stored list itself, so a caller sees, and can change, the same instance this
        // object holds.
        return editableAnnotationTypes;
    }

    @Override
    @Nullable
    public String getDefaultCreatorName() {
        return defaultCreatorName;
    }

    @Override
    @ColorInt
    public int getSelectionBorderColor() {
        return selectionBorderColor;
    }

    @Override
    @ColorInt
    public int getSelectionScaleHandleColor() {
        return selectionScaleHandleColor;
    }

    @Override
    public int getSelectionBorderWidth() {
        return selectionBorderWidth;
    }

    @Override
    public int getSelectionPadding() {
        return selectionPadding;
    }

    @Override
    public boolean isSelectionResizeEnabled() {
        return selectionResizeEnabled;
    }

    @Override
    public boolean isGuideLinesEnabled() {
        return guideLinesEnabled;
    }

    @Override
    @IntRange(from = 0)
    public int getGuideLineWidth() {
        return guideLineWidth;
    }

    @Override
    @ColorInt
    public int getGuideLineColor() {
        return guideLineColor;
    }

    @Override
    @FloatRange(from = 0)
    public float getGuideSnapAllowance() {
        return guideSnapAllowance;
    }

    @Override
    @IntRange(from = 0)
    public int getGuideLineIncrease() {
        return guideLineIncrease;
    }

    @Override
    @Size(min = 2, multiple = 2)
    public float[] getGuideLineIntervals() {
        // Returns a copy, so changes by the caller never reach the stored array. equals reads the
        // field directly when it can, which avoids this copy.
        return guideLineIntervals.clone();
    }

    @Override
    public boolean isAnnotationInspectorEnabled() {
        return annotationInspectorEnabled;
    }

    @Override
    public boolean isSignatureSavingEnabled() {
        return signatureSavingEnabled;
    }

    @Override
    public boolean isCustomerSignatureFeatureEnabled() {
        return customerSignatureFeatureEnabled;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the interval values, such as [5.0, 20.0], where plain string
        // concatenation would print only the array's identity.
        return "AnnotationEditingConfiguration{annotationEditingEnabled=" + annotationEditingEnabled
                + ", editableAnnotationTypes=" + editableAnnotationTypes
                + ", defaultCreatorName=" + defaultCreatorName
                + ", selectionBorderColor=" + selectionBorderColor
                + ", selectionScaleHandleColor=" + selectionScaleHandleColor
                + ", selectionBorderWidth=" + selectionBorderWidth
                + ", selectionPadding=" + selectionPadding
                + ", selectionResizeEnabled=" + selectionResizeEnabled
                + ", guideLinesEnabled=" + guideLinesEnabled
                + ", guideLineWidth=" + guideLineWidth
                + ", guideLineColor=" + guideLineColor
                + ", guideSnapAllowance=" + guideSnapAllowance
                + ", guideLineIncrease=" + guideLineIncrease
                + ", guideLineIntervals=" + Arrays.toString(guideLineIntervals)
                + ", annotationInspectorEnabled=" + annotationInspectorEnabled
                + ", signatureSavingEnabled=" + signatureSavingEnabled
                + ", customerSignatureFeatureEnabled=" + customerSignatureFeatureEnabled
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns early, so an object always equals itself without comparing
        // fields.
        if (o == this) {
            return true;
        }
        // Accepts any AnnotationEditingConfiguration and compares through its getters, so another
        // implementation holding the same values counts as equal.
        if (o instanceof AnnotationEditingConfiguration) {
            AnnotationEditingConfiguration that = (AnnotationEditingConfiguration) o;
            // The snap allowance is compared by bit pattern, matching hashCode: 0.0f and -0.0f are
            // unequal, while two NaN values are equal. For the intervals, another instance of this
            // class is read through its field, which skips the clone, and any other implementation
            // goes through its getter.
            return annotationEditingEnabled == that.isAnnotationEditingEnabled()
                    && editableAnnotationTypes.equals(that.getEditableAnnotationTypes())
                    && (defaultCreatorName == null
                        ? that.getDefaultCreatorName() == null
                        : defaultCreatorName.equals(that.getDefaultCreatorName()))
                    && selectionBorderColor == that.getSelectionBorderColor()
                    && selectionScaleHandleColor == that.getSelectionScaleHandleColor()
                    && selectionBorderWidth == that.getSelectionBorderWidth()
                    && selectionPadding == that.getSelectionPadding()
                    && selectionResizeEnabled == that.isSelectionResizeEnabled()
                    && guideLinesEnabled == that.isGuideLinesEnabled()
                    && guideLineWidth == that.getGuideLineWidth()
                    && guideLineColor == that.getGuideLineColor()
                    && Float.floatToIntBits(guideSnapAllowance) == Float.floatToIntBits(that.getGuideSnapAllowance())
                    && guideLineIncrease == that.getGuideLineIncrease()
                    && Arrays.equals(guideLineIntervals, that instanceof ValueAnnotationEditingConfiguration
                        ? ((ValueAnnotationEditingConfiguration) that).guideLineIntervals
                        : that.getGuideLineIntervals())
                    && annotationInspectorEnabled == that.isAnnotationInspectorEnabled()
                    && signatureSavingEnabled == that.isSignatureSavingEnabled()
                    && customerSignatureFeatureEnabled == that.isCustomerSignatureFeatureEnabled();
        }
        // Null and objects of any other type both reach this line.
        return false;
    }

    @Override
    public int hashCode() {
        // Each step XORs in one field and multiplies by the odd constant 1000003, letting overflow
        // wrap, so field order affects the result. Booleans contribute 1231 for true and 1237 for
        // false, the same values Boolean.hashCode uses, and a null name contributes 0.
        int h = 1000003;
        h ^= annotationEditingEnabled ? 1231 : 1237;
        h *= 1000003;
        // This relies on the list's own content hash, which agrees with the list equality used in
        // equals.
        h ^= editableAnnotationTypes.hashCode();
        h *= 1000003;
        h ^= defaultCreatorName == null ? 0 : defaultCreatorName.hashCode();
        h *= 1000003;
        h ^= selectionBorderColor;
        h *= 1000003;
        h ^= selectionScaleHandleColor;
        h *= 1000003;
        h ^= selectionBorderWidth;
        h *= 1000003;
        h ^= selectionPadding;
        h *= 1000003;
        h ^= selectionResizeEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= guideLinesEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= guideLineWidth;
        h *= 1000003;
        h ^= guideLineColor;
        h *= 1000003;
        // Uses the same bit pattern as equals, so objects that are equal there hash alike, even
        // when the allowance is NaN.
        h ^= Float.floatToIntBits(guideSnapAllowance);
        h *= 1000003;
        h ^= guideLineIncrease;
        h *= 1000003;
        // Hashes the array's contents to stay consistent with Arrays.equals in equals, so two
        // objects each holding {5, 20} get the same value.
        h ^= Arrays.hashCode(guideLineIntervals);
        h *= 1000003;
        h ^= annotationInspectorEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= signatureSavingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= customerSignatureFeatureEnabled ? 1231 : 1237;
        return h;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeValue boxes each primitive and tags it with its type, so readValue can return the
        // matching wrapper. The list and the nullable name go through the same tagged path, and a
        // null name comes back as null.
        parcel.writeValue(annotationEditingEnabled);
        parcel.writeValue(editableAnnotationTypes);
        parcel.writeValue(defaultCreatorName);
        parcel.writeValue(selectionBorderColor);
        parcel.writeValue(selectionScaleHandleColor);
        parcel.writeValue(selectionBorderWidth);
        parcel.writeValue(selectionPadding);
        parcel.writeValue(selectionResizeEnabled);
        parcel.writeValue(guideLinesEnabled);
        parcel.writeValue(guideLineWidth);
        parcel.writeValue(guideLineColor);
        parcel.writeValue(guideSnapAllowance);
        parcel.writeValue(guideLineIncrease);
        // The float array is written with its length and elements, and reading it back yields a
        // new array with the same values.
        parcel.writeValue(guideLineIntervals);
        parcel.writeValue(annotationInspectorEnabled);
        parcel.writeValue(signatureSavingEnabled);
        parcel.writeValue(customerSignatureFeatureEnabled);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

}
