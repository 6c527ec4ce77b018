/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Manages a DRM session for protected streams. The stand-in decrypts nothing, so it supports no
 * scheme: {@link #newWidevineInstance} always throws and no instance is ever made.
 */
public final class StreamingDrmSessionManager {

    /** Told of DRM events; the stand-in has none to tell. */
    public interface EventListener {
    }

    private StreamingDrmSessionManager() {
    }

    public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }

    /** A property of the DRM scheme, such as "securityLevel". */
    public String getPropertyString(String key) {
        // This throws, where ExoPlayer returns the MediaDrm property value.
        throw new IllegalStateException("No DRM session");
    }
}
