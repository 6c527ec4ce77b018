/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A source of media samples for a renderer.
 */
public interface SampleSource {

    /**
     * Gets the source ready; called on the playback thread, possibly once per renderer sharing it.
     *
     * @return the duration in milliseconds, or {@link ExoPlayer#UNKNOWN_TIME}.
     */
    long prepare() throws IOException;
}
