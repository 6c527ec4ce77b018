/*
 * Stand-in for ExoPlayer v1 (r1.5-era API, com.google.android.exoplayer), which no registry
 * serves. Only the members the preview code calls. It decodes and renders nothing: prepare()
 * asks each renderer's source for its data (to learn that it can be read and how long it is),
 * then the player moves through preparing, ready, playing/paused and ended on a clock, and tells
 * its listeners on the thread that created it.
 */
package com.google.android.exoplayer;

import android.os.Looper;

/**
 * A media player driven by {@link TrackRenderer}s.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    /**
     * This stub never reports STATE_BUFFERING (3), which ExoPlayer uses while loading media before
     * it is ready.
     */
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** A duration or position that is not known. */
    long UNKNOWN_TIME = -1;

    /** Creates players. */
    final class Factory {
        private Factory() {
        }

        /**
         * Must be called on a thread with a {@link Looper}: listeners are told on it.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    /** Told of state changes and errors, on the thread that created the player. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    /** Receives messages sent through the player, on its playback thread. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    Looper getPlaybackLooper();

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();
}
