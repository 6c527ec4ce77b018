package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import java.util.EnumSet;

/**
 * The defaults of one annotation type. Subclasses offer the choices of the properties they
 * support, which {@link #getFlags()} names.
 */
public abstract class AnnotationDefaults {

    @NonNull private final EnumSet<AnnotationDefaultsFlag> flags;

    protected AnnotationDefaults(@NonNull EnumSet<AnnotationDefaultsFlag> flags) {
        // The set is stored as passed, not copied. Changes made through the caller's reference or
        // through getFlags show here.
        this.flags = flags;
    }

    @NonNull
    public EnumSet<AnnotationDefaultsFlag> getFlags() {
        return flags;
    }
}
