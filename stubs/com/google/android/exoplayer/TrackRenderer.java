/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Renders one kind of track. The stand-in renders nothing.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /**
     * Gets the renderer ready, on the playback thread.
     *
     * @return the duration in milliseconds, or {@link ExoPlayer#UNKNOWN_TIME}.
     */
    protected long prepare() throws IOException {
        return ExoPlayer.UNKNOWN_TIME;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Nothing to handle by default.
    }
}
