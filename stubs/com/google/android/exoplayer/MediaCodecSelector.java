/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

/**
 * Chooses the decoders of a renderer. The stand-in decodes nothing.
 */
public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
