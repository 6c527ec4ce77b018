package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Soft keyboard helpers.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Returns the soft input mode of the activity window behind the context, or null when the
     * context has no activity.
     */
    @Nullable
    public static Integer getSoftInputMode(@NonNull Context context) {
        Activity activity = getActivity(context);
        return activity == null ? null : activity.getWindow().getAttributes().softInputMode;
    }

    /**
     * Sets the soft input mode of the activity window behind the context and returns the mode
     * it had before, to be passed back here to restore it; null when the context has no activity.
     */
    @Nullable
    public static Integer setSoftInputMode(@NonNull Context context, int mode) {
        Activity activity = getActivity(context);
        if (activity == null) {
            return null;
        }
        int previous = activity.getWindow().getAttributes().softInputMode;
        activity.getWindow().setSoftInputMode(mode);
        return previous;
    }

    @Nullable
    private static Activity getActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
