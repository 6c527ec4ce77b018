/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

/**
 * Tells a listener when the audio capabilities change. The stand-in's capabilities are fixed
 * (see {@link AudioCapabilities}), so it never has a change to tell.
 */
public final class AudioCapabilitiesReceiver {

    /** Told of changed audio capabilities. */
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
    }

    /**
     * Starts listening.
     *
     * @return the current capabilities.
     */
    public AudioCapabilities register() {
        return AudioCapabilities.getCapabilities(context);
    }

    /** Stops listening. */
    public void unregister() {
    }
}
