/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.drm;

/**
 * Thrown when the DRM scheme asked for is not supported.
 */
public final class UnsupportedDrmException extends Exception {

    /** The scheme is not supported. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
