/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.upstream;

/**
 * Estimates bandwidth. The stand-in loads no chunks, so it measures nothing.
 */
public interface BandwidthMeter {

    /** Told of bandwidth samples; the stand-in takes none. */
    interface EventListener {
    }
}
