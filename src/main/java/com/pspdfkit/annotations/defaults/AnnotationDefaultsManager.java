package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

/**
 * The annotation defaults of a fragment; they come from its {@link AnnotationDefaultsProvider}.
 */
public final class AnnotationDefaultsManager {

    @NonNull private AnnotationDefaultsProvider provider;

    public AnnotationDefaultsManager(@NonNull AnnotationDefaultsProvider provider) {
        this.provider = provider;
    }

    /** The defaults of the type if they are of the class (or one of its interfaces), otherwise null. */
    @Nullable
    public <T> T getDefault(@NonNull AnnotationType annotationType, @NonNull Class<T> defaultsClass) {
        AnnotationDefaults defaults = provider.getDefault(annotationType);
        // isInstance is false for null, so a type without defaults also gives null. The cast also
        // works for interfaces such as ColorDefaults, which AnnotationDefaults does not extend.
        return defaultsClass.isInstance(defaults) ? defaultsClass.cast(defaults) : null;
    }

    /** Whether the user may change the property of annotations of the type. */
    public boolean hasFlag(@NonNull AnnotationType annotationType, @NonNull AnnotationDefaultsFlag flag) {
        return provider.hasFlag(annotationType, flag);
    }
}
