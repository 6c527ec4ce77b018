/*
 * Defines the read-only set of annotation editing settings and a builder that fills it in. The
 * builder starts from fixed defaults: every flag on, an empty list of editable types, a snap
 * allowance of 30 and intervals {5, 20}. Its constructor then reads the selection and guide-line
 * colors and sizes from the theme's annotation selection style, falling back to app resources.
 * Chained setters each overwrite one field and return the same builder, and build() hands every
 * current field to the package's immutable value class.
 */
package com.pspdfkit.configuration.annotations;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration regarding annotation editing.
 */
public abstract class AnnotationEditingConfiguration implements Parcelable {

    public abstract boolean isAnnotationEditingEnabled();

    /**
     * Never null in a built object, because the builder replaces a null list with an empty one and
     * the value class rejects null.
     */
    @NonNull
    public abstract List<AnnotationType> getEditableAnnotationTypes();

    /**
     * May be null, which is also the builder's default when no name is set.
     */
    @Nullable
    public abstract String getDefaultCreatorName();

    @ColorInt
    public abstract int getSelectionBorderColor();

    @ColorInt
    public abstract int getSelectionScaleHandleColor();

    /**
     * When the value comes from the theme, it is a whole pixel count read from a dimension; a
     * setter call may store any int.
     */
    public abstract int getSelectionBorderWidth();

    public abstract int getSelectionPadding();

    public abstract boolean isSelectionResizeEnabled();

    public abstract boolean isGuideLinesEnabled();

    @IntRange(from = 0)
    public abstract int getGuideLineWidth();

    @ColorInt
    public abstract int getGuideLineColor();

    /**
     * Only a lower bound of zero is declared. No upper bound exists, and this code fixes no unit.
     */
    @FloatRange(from = 0)
    public abstract float getGuideSnapAllowance();

    @IntRange(from = 0)
    public abstract int getGuideLineIncrease();

    /**
     * Values come in pairs: at least two entries and an even count, as the annotation states. The
     * builder default is {5, 20}.
     */
    @Size(min = 2, multiple = 2)
    public abstract float[] getGuideLineIntervals();

    public abstract boolean isAnnotationInspectorEnabled();

    public abstract boolean isSignatureSavingEnabled();

    public abstract boolean isCustomerSignatureFeatureEnabled();

    /**
     * Annotation editing configuration builder.
     */
    public static class Builder {

        private boolean annotationEditingEnabled = true;

        /**
         * Kept by reference. The setter stores the caller's list itself, and build() passes that
         * same list on, so later changes to it show up in the built object.
         */
        @NonNull
        private List<AnnotationType> editableAnnotationTypes = new ArrayList<>();

        @Nullable
        private String defaultCreatorName = null;

        /**
         * The theme-derived fields from here on have no initializer because the constructor always
         * assigns them before any setter can run.
         */
        private int selectionBorderWidth;

        @ColorInt
        private int selectionBorderColor;

        @ColorInt
        private int selectionScaleHandleColor;

        private int selectionPadding;

        private boolean selectionResizeEnabled = true;

        private boolean guideLinesEnabled = true;

        @IntRange(from = 0)
        private int guideLineWidth;

        @ColorInt
        private int guideLineColor;

        /**
         * Used unchanged unless setGuideSnapAllowance is called. Nothing here clamps it to the
         * declared minimum of zero.
         */
        @FloatRange(from = 0)
        private float guideSnapAllowance = 30f;

        @IntRange(from = 0)
        private int guideLineIncrease;

        /**
         * A setter call replaces this whole array; values are never merged into it.
         */
        @Size(min = 2)
        private float[] guideLineIntervals = new float[]{5f, 20f};

        private boolean annotationInspectorEnabled = true;

        private boolean signatureSavingEnabled = true;

        private boolean customerSignatureFeatureEnabled = true;

        /**
         * Create a new {@link Builder} for building the configuration.
         *
         * @param context Context used to read the selection style attributes and default
         *                {@link Resources} values.
         */
        public Builder(@NonNull Context context) {
            // The resources serve only as fallbacks for attributes the selection style does not
            // define.
            final Resources resources = context.getResources();
            // A null AttributeSet means no XML attributes apply. Values then come from the style
            // the theme names under the selection-style attribute, or from the default style
            // resource when the theme sets none.
            TypedArray array = context.getTheme().obtainStyledAttributes(
                    null,
                    R.styleable.pspdf__AnnotationSelection,
                    R.attr.pspdf__annotationSelectionStyle,
                    R.style.pspdf__AnnotationSelection);
            // Each lookup falls back to an app color or dimension resource when the resolved style
            // lacks that attribute.
            selectionBorderColor = array.getColor(
                    R.styleable.pspdf__AnnotationSelection_pspdf__borderColor,
                    ContextCompat.getColor(context, R.color.pspdf__annotation_selection_border));
            // getDimensionPixelSize rounds and makes any nonzero size at least one pixel, so a
            // 0.4px width becomes 1 and never disappears.
            selectionBorderWidth = array.getDimensionPixelSize(
                    R.styleable.pspdf__AnnotationSelection_pspdf__borderWidth,
                    resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width));
            selectionScaleHandleColor = array.getColor(
                    R.styleable.pspdf__AnnotationSelection_pspdf__scaleHandleColor,
                    ContextCompat.getColor(context, R.color.pspdf__annotation_selection_scalehandle));
            // getDimensionPixelOffset truncates instead, so a 2.7px padding gives 2, and a zero
            // padding stays zero.
            selectionPadding = array.getDimensionPixelOffset(
                    R.styleable.pspdf__AnnotationSelection_pspdf__padding,
                    resources.getDimensionPixelOffset(R.dimen.pspdf__annotation_selection_padding));

            guideLineWidth = array.getDimensionPixelSize(
                    R.styleable.pspdf__AnnotationSelection_pspdf__guideLineWidth,
                    resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_width));
            guideLineColor = array.getColor(
                    R.styleable.pspdf__AnnotationSelection_pspdf__guideLineColor,
                    ContextCompat.getColor(context, R.color.pspdf__annotation_selection_guide_line_color));
            // The styled value is truncated as an offset, while the fallback resource is rounded
            // as a size. A 2.5px value therefore gives 2 through the style but 3 through the
            // fallback.
            guideLineIncrease = array.getDimensionPixelOffset(
                    R.styleable.pspdf__AnnotationSelection_pspdf__guideLineIncrease,
                    resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_increase));

            // Returns the TypedArray to the shared pool. It must not be read after this call, so
            // every read above has to come first.
            array.recycle();
        }

        /**
         * Disable annotation editing.
         */
        @NonNull
        public Builder disableAnnotationEditing() {
            this.annotationEditingEnabled = false;
            return this;
        }

        /**
         * Enable annotation editing.
         */
        @NonNull
        public Builder enableAnnotationEditing() {
            this.annotationEditingEnabled = true;
            return this;
        }

        /**
         * Set the editable annotation types. Passing null sets an empty list.
         */
        @NonNull
        public Builder setEditableAnnotationTypes(@Nullable List<AnnotationType> editableAnnotationTypes) {
            // A null argument becomes a fresh empty list instead of null. That keeps the non-null
            // rule the value class enforces with a NullPointerException.
            if (editableAnnotationTypes == null) {
                this.editableAnnotationTypes = new ArrayList<>();
            } else {
                this.editableAnnotationTypes = editableAnnotationTypes;
            }
            return this;
        }

        /**
         * Set a default creator name for annotations.
         */
        @NonNull
        public Builder setDefaultCreatorName(@Nullable String defaultCreatorName) {
            // Null is accepted and clears any name set earlier.
            this.defaultCreatorName = defaultCreatorName;
            return this;
        }

        /**
         * Set the color of the selection border for annotations.
         */
        @NonNull
        public Builder setSelectionBorderColor(@ColorInt int selectionBorderColor) {
            this.selectionBorderColor = selectionBorderColor;
            return this;
        }

        /**
         * Set the width of the selection border for annotations.
         */
        @NonNull
        public Builder setSelectionBorderWidth(int selectionBorderWidth) {
            // No check is made here; the value is stored as given, even if negative.
            this.selectionBorderWidth = selectionBorderWidth;
            return this;
        }

        /**
         * Set the color of the selection scale handle for annotations.
         */
        @NonNull
        public Builder setSelectionScaleHandleColor(@ColorInt int selectionScaleHandleColor) {
            this.selectionScaleHandleColor = selectionScaleHandleColor;
            return this;
        }

        /**
         * Set the padding of the selection of annotations.
         */
        @NonNull
        public Builder setSelectionPadding(@IntRange(from = 0) int selectionPadding) {
            // The zero minimum is only an annotation, so a negative padding is stored unchanged.
            this.selectionPadding = selectionPadding;
            return this;
        }

        /**
         * Enable resize of annotation selection.
         */
        @NonNull
        public Builder setSelectionResizeEnabled(boolean selectionResizeEnabled) {
            this.selectionResizeEnabled = selectionResizeEnabled;
            return this;
        }

        /**
         * Enable guide lines of annotation selection.
         */
        public Builder setGuideLinesEnabled(boolean guideLinesEnabled) {
            this.guideLinesEnabled = guideLinesEnabled;
            return this;
        }

        /**
         * Set the width of the guide lines.
         */
        public Builder setGuideLineWidth(@IntRange(from = 0) int guideLineWidth) {
            this.guideLineWidth = guideLineWidth;
            return this;
        }

        /**
         * Set the color of the guide lines.
         */
        public Builder setGuideLineColor(@ColorInt int guideLineColor) {
            this.guideLineColor = guideLineColor;
            return this;
        }

        /**
         * Set the allowance for the guide snapping.
         */
        public Builder setGuideSnapAllowance(@FloatRange(from = 0) float guideSnapAllowance) {
            // Stored as given, with no clamping to the declared minimum.
            this.guideSnapAllowance = guideSnapAllowance;
            return this;
        }

        /**
         * Set the guide line increase.
         */
        public Builder setGuideLineIncrease(@IntRange(from = 0) int guideLineIncrease) {
            this.guideLineIncrease = guideLineIncrease;
            return this;
        }

        /**
         * Set the guide line intervals.
         */
        public Builder setGuideLineIntervals(@Size(min = 2, multiple = 2) float[] guideLineIntervals) {
            // The array itself is stored, not a copy. A null here is accepted now but makes
            // build() throw NullPointerException in the value class constructor.
            this.guideLineIntervals = guideLineIntervals;
            return this;
        }

        /**
         * Enable the annotation inspector.
         */
        public Builder setAnnotationInspectorEnabled(boolean annotationInspectorEnabled) {
            this.annotationInspectorEnabled = annotationInspectorEnabled;
            return this;
        }

        /**
         * Enable the saving of signatures.
         */
        public Builder setSignatureSavingEnabled(boolean signatureSavingEnabled) {
            this.signatureSavingEnabled = signatureSavingEnabled;
            return this;
        }

        /**
         * Enables the customer specific signature feature.
         */
        public Builder setCustomerSignatureFeatureEnabled(boolean customerSignatureFeatureEnabled) {
            this.customerSignatureFeatureEnabled = customerSignatureFeatureEnabled;
            return this;
        }

        /**
         * Each call makes a new value object from the current fields, so one builder can produce
         * several configurations. The list and the intervals array are passed by reference, so
         * built objects share them with the builder.
         */
        @NonNull
        public AnnotationEditingConfiguration build() {
            return new ValueAnnotationEditingConfiguration(
                    annotationEditingEnabled,
                    editableAnnotationTypes,
                    defaultCreatorName,
                    selectionBorderColor,
                    selectionScaleHandleColor,
                    selectionBorderWidth,
                    selectionPadding,
                    selectionResizeEnabled,
                    guideLinesEnabled,
                    guideLineWidth,
                    guideLineColor,
                    guideSnapAllowance,
                    guideLineIncrease,
                    guideLineIntervals,
                    annotationInspectorEnabled,
                    signatureSavingEnabled,
                    customerSignatureFeatureEnabled);
        }

    }

}
