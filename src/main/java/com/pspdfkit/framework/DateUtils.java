package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.text.DateFormat;
import java.util.Date;

/**
 * Text helpers: resource strings and the current date and time in the user's format.
 */
public final class DateUtils {

    private DateUtils() {
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId) {
        return context.getString(resId);
    }

    /** Now, as the device's locale writes a medium date and a short time. */
    @NonNull
    public static String getCurrentDateTimeString(@NonNull Context context) {
        // A new format is made on every call, so a change to the default locale applies at once.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
    }
}
