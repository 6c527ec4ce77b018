/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.BandwidthMeter;

/**
 * Chooses the format of the next chunk. The stand-in loads no chunks.
 */
public interface FormatEvaluator {

    /** Chooses by measured bandwidth. */
    final class AdaptiveEvaluator implements FormatEvaluator {

        public AdaptiveEvaluator(BandwidthMeter bandwidthMeter) {
        }
    }
}
