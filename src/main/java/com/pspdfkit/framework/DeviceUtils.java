package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Device size checks.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True when the smallest screen width is at least the given width in dp.
     */
    public static boolean isTablet(@NonNull Context context, int minSmallestWidthDp) {
        // The smallest width is the same in both orientations, so rotating the device does not
        // change the answer.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= minSmallestWidthDp;
    }

    /**
     * True on phone-sized screens: the smallest screen width is below 600dp.
     */
    public static boolean isSmallScreen(@NonNull Context context) {
        return !isTablet(context, 600);
    }
}
