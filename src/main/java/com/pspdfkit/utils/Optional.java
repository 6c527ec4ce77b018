/*
 * Carries a value that may be absent where null cannot pass. empty() hands out one shared
 * instance, of() refuses null, and get() throws on an empty instance, so callers check isPresent()
 * first.
 */
package com.pspdfkit.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, for streams that cannot carry null.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable private final T value;

    private Optional(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Optional<T> empty() {
        // The unchecked cast holds because the shared instance contains no T.
        return (Optional<T>) EMPTY;
    }

    @NonNull
    public static <T> Optional<T> of(@NonNull T value) {
        if (value == null) throw new NullPointerException("value");
        return new Optional<>(value);
    }

    @NonNull
    public T get() {
        if (value == null) throw new NoSuchElementException("No value present");
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
