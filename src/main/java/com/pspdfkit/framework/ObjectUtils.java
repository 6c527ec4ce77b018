package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * Cleans text typed into annotations: characters outside the basic multilingual plane (emoji and
 * the like) and control characters other than line breaks and tabs are left out, since annotation
 * fonts cannot show them.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    private static boolean isAllowed(char c) {
        // Surrogates are tested one char at a time, so both halves of a pair are dropped. Of the
        // control characters, only line feed, carriage return and tab stay.
        return !Character.isSurrogate(c) && (!Character.isISOControl(c) || c == '\n' || c == '\r' || c == '\t');
    }

    /**
     * Stops at the first char that sanitize would drop; an empty text returns false.
     */
    public static boolean needsSanitizing(@NonNull CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isAllowed(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static String sanitize(@NonNull String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (isAllowed(text.charAt(i))) {
                result.append(text.charAt(i));
            }
        }
        return result.toString();
    }
}
