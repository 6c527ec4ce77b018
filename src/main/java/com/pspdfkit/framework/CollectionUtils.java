/*
 * Static helpers shared across the framework: null-tolerant list access and conversion, a
 * two-value holder, and two lazily cached values. The default annotation editing configuration is
 * built on first need and reused by later calls. Whether the Espresso test class can be loaded is
 * checked once and then served from a cached flag.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CollectionUtils {

    /**
     * Maps an element together with its position in a sequence to an int result.
     */
    public interface IndexedFunction<T> {
        int apply(@NonNull T t, int index);
    }

    /**
     * Immutable pair whose instances are created only through of.
     */
    public static final class Pair2<K, V> {
        public final K first;
        public final V second;

        private Pair2(K first, V second) {
            this.first = first;
            this.second = second;
        }

        public static <K, V> Pair2<K, V> of(K first, V second) {
            return new Pair2<>(first, second);
        }
    }

    /**
     * Returns element at specified {@code index} or {@code null} if list is null or size of the list
     * is not larger than {@code index}.
     */
    @Nullable
    public static <T> T getOrNull(@Nullable List<T> list, @IntRange(from = 0) int index) {
        if (list == null) {
            return null;
        }
        // A negative index passes this check and then makes list.get throw
        // IndexOutOfBoundsException.
        if (list.size() <= index) {
            return null;
        }
        return list.get(index);
    }

    @Nullable
    public static <T> ArrayList<T> toArrayList(@Nullable List<T> list) {
        if (list == null) {
            return null;
        } else if (list instanceof ArrayList) {
            return (ArrayList<T>) list;
        } else {
            return new ArrayList<T>(list);
        }
    }

    @Nullable
    public static <T> ArrayList<T> singletonList(@Nullable T element) {
        // A null element gives null rather than an empty list; otherwise the result is a mutable
        // list of size 1.
        if (element == null) {
            return null;
        } else {
            ArrayList<T> singletonList = new ArrayList<>(1);
            singletonList.add(element);
            return singletonList;
        }
    }

    @NonNull
    public static <T> List<T> emptyIfNull(@Nullable List<T> list) {
        // The substituted empty list is immutable, so callers must not add to the result when the
        // input was null.
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Built from the first context that needs it; later calls reuse it whatever context they pass.
     */
    private static AnnotationEditingConfiguration defaultConfiguration;
    // Cached result of the Espresso check.
    private static AtomicBoolean espressoDetected;

    @NonNull
    public static AnnotationEditingConfiguration getAnnotationConfiguration(@NonNull Context context, @NonNull PSPDFConfiguration configuration) {
        AnnotationEditingConfiguration annotationConfiguration = configuration.getAnnotationConfiguration();
        if (annotationConfiguration == null) {
            if (defaultConfiguration == null) {
                defaultConfiguration = new AnnotationEditingConfiguration.Builder(context).build();
            }
            annotationConfiguration = defaultConfiguration;
        }
        return annotationConfiguration;
    }

    /**
     * Synchronized so the class lookup runs once. Afterwards every call returns the cached flag
     * without touching the class loader again.
     */
    public static synchronized boolean isEspressoPresent() {
        if (espressoDetected == null) {
            boolean isEspresso;
            try {
                Class.forName("android.support.test.espresso.Espresso");
                isEspresso = true;
            } catch (ClassNotFoundException e) {
                isEspresso = false;
            }
            espressoDetected = new AtomicBoolean(isEspresso);
        }
        return espressoDetected.get();
    }
}
