/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

/**
 * Shares one allocator between the sources that load media. The stand-in loads no samples.
 */
public final class DefaultLoadControl {

    /**
     * The allocator is ignored; ExoPlayer's control keeps it for loaded media.
     */
    public DefaultLoadControl(Allocator allocator) {
    }
}
