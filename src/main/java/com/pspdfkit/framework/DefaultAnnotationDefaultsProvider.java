/*
 * Keeps one annotation defaults object per annotation type in a map. The constructor fills it for
 * nine types from the same Context. setDefault replaces or clears an entry, getDefault reads an
 * entry either as is or narrowed to a requested class, and hasFlag checks flags through the plain
 * lookup. Every method works on the same HashMap, which has no locking around it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationDefaults;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFlag;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.FreeTextDefaults;
import com.pspdfkit.annotations.defaults.InkDefaults;
import com.pspdfkit.annotations.defaults.LineDefaults;
import com.pspdfkit.annotations.defaults.MarkupDefaults;
import com.pspdfkit.annotations.defaults.NoteDefaults;
import com.pspdfkit.annotations.defaults.StampDefaults;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of {@link AnnotationDefaultsProvider}.
 */
public final class DefaultAnnotationDefaultsProvider implements AnnotationDefaultsProvider {
    /**
     * Holds at most one defaults object per type. A type with no key has no defaults, so lookups
     * for it return null and hasFlag returns false.
     */
    @NonNull private final Map<AnnotationType, AnnotationDefaults> annotationDefaults = new HashMap<>();

    public DefaultAnnotationDefaultsProvider(@NonNull final Context context) {
        annotationDefaults.put(AnnotationType.INK, new InkDefaults(context));
        annotationDefaults.put(AnnotationType.LINE, new LineDefaults(context));
        annotationDefaults.put(AnnotationType.FREETEXT, new FreeTextDefaults(context));
        annotationDefaults.put(AnnotationType.NOTE, new NoteDefaults(context));
        // The four text markup types each get their own MarkupDefaults object, built with its
        // type, rather than sharing one instance.
        annotationDefaults.put(AnnotationType.UNDERLINE, new MarkupDefaults(context, AnnotationType.UNDERLINE));
        annotationDefaults.put(AnnotationType.SQUIGGLY, new MarkupDefaults(context, AnnotationType.SQUIGGLY));
        annotationDefaults.put(AnnotationType.STRIKEOUT, new MarkupDefaults(context, AnnotationType.STRIKEOUT));
        annotationDefaults.put(AnnotationType.HIGHLIGHT, new MarkupDefaults(context, AnnotationType.HIGHLIGHT));
        annotationDefaults.put(AnnotationType.STAMP, new StampDefaults(context));
    }

    @Override
    public void setDefault(@NonNull AnnotationType annotationType, @Nullable AnnotationDefaults annotationDefaults) {
        // A null argument removes the key instead of storing null. Afterwards the type counts as
        // unregistered, exactly as if it had never been seeded.
        if (annotationDefaults != null) {
            this.annotationDefaults.put(annotationType, annotationDefaults);
        } else {
            this.annotationDefaults.remove(annotationType);
        }
    }

    @Nullable
    @Override
    public AnnotationDefaults getDefault(@NonNull AnnotationType annotationType) {
        return annotationDefaults.get(annotationType);
    }

    @Nullable
    @Override
    public <T extends AnnotationDefaults> T getDefault(@NonNull AnnotationType annotationType, @NonNull Class<T> defaultsClass) {
        final AnnotationDefaults defaults = annotationDefaults.get(annotationType);
        // isInstance is false for null, so both an unregistered type and a registered object of
        // another class give null. For example, asking for ColorDefaults on a type whose defaults
        // don't implement it yields null. The isInstance check is what keeps the unchecked cast
        // below from failing.
        if (defaultsClass.isInstance(defaults)) {
            return (T) defaults;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasFlag(@NonNull AnnotationType annotationType, @NonNull AnnotationDefaultsFlag flag) {
        final AnnotationDefaults defaults = getDefault(annotationType);
        // The null check makes a type with no registered defaults report false for every flag.
        if (defaults != null && defaults.getFlags().contains(flag)) {
            return true;
        }
        return false;
    }
}
