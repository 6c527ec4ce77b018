/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

/**
 * The audio output capabilities of the device. The stand-in knows one fixed set: plain stereo
 * output.
 */
public final class AudioCapabilities {

    private static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES = new AudioCapabilities();

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // The context is ignored, where ExoPlayer reads the HDMI plug state.
        return DEFAULT_AUDIO_CAPABILITIES;
    }
}
