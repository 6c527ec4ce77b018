package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers for comparing values and identifying document data.
 */
public final class ColorHelper {

    private ColorHelper() {
    }

    /**
     * Returns an id for document data: the hex SHA-1 of the bytes, equal for equal data.
     */
    @NonNull
    public static String toDocumentId(@NonNull byte[] data) {
        try {
            // Every Java platform must provide SHA-1, so the catch below is not expected to run.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder id = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking keeps a negative byte from widening: without it, -1 would print as
                // ffffffff. The 20 digest bytes give 40 hex characters.
                id.append(String.format("%02x", b & 0xFF));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null-safe equality. */
    public static boolean areEqual(@Nullable Object a, @Nullable Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
