/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.util;

import android.os.Build;

/**
 * Utilities.
 */
public final class Util {

    /** The SDK version of the device. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
