/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.chunk;

import java.io.IOException;

/**
 * Provides the chunks of a stream to a {@link ChunkSampleSource}.
 */
public interface ChunkSource {

    /**
     * @return the duration in milliseconds, or {@link com.google.android.exoplayer.ExoPlayer#UNKNOWN_TIME}.
     */
    long prepare() throws IOException;
}
