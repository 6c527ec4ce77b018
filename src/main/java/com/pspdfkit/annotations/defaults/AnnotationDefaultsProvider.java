package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

/**
 * Holds the defaults of each annotation type.
 */
public interface AnnotationDefaultsProvider {

    /** Sets the defaults of the type; null removes them. */
    void setDefault(@NonNull AnnotationType annotationType, @Nullable AnnotationDefaults annotationDefaults);

    /**
     * This is null once setDefault has removed the defaults of the type.
     */
    @Nullable
    AnnotationDefaults getDefault(@NonNull AnnotationType annotationType);

    /** The defaults of the type if they are of the class, otherwise null. */
    @Nullable
    <T extends AnnotationDefaults> T getDefault(@NonNull AnnotationType annotationType, @NonNull Class<T> defaultsClass);

    boolean hasFlag(@NonNull AnnotationType annotationType, @NonNull AnnotationDefaultsFlag flag);
}
