/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * The stand-in player. Renderers are got ready on a playback thread; state, position and
 * duration are kept on the thread that created the player, where listeners are told. While
 * ready and playing, the position runs with the clock until it reaches the duration (when known),
 * and the player ends.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final Handler eventHandler;
    private final HandlerThread playbackThread;
    private final Handler playbackHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            clockStartMs = -1;
            setPlaybackState(STATE_ENDED);
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    // Clock time the position last started running from, or -1 while it stands still.
    private long clockStartMs = -1;
    // Counts prepare calls, so a late result of an earlier prepare is dropped.
    private int prepareCount;
    private boolean released;

    /**
     * The renderer count is not used here, and no renderer state is set up until prepare. The
     * library uses the count when it builds its per-renderer state.
     */
    ExoPlayerImpl(int rendererCount) {
        eventHandler = new Handler(Looper.myLooper());
        playbackThread = new HandlerThread("ExoPlayerImplInternal:Handler");
        playbackThread.start();
        playbackHandler = new Handler(playbackThread.getLooper());
    }

    @Override
    public Looper getPlaybackLooper() {
        return playbackThread.getLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        final int prepareId = ++prepareCount;
        positionMs = 0;
        clockStartMs = -1;
        eventHandler.removeCallbacks(endRunnable);
        // As in playback, state changes reach the listeners later, through the event handler.
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && prepareId == prepareCount) {
                    setPlaybackState(STATE_PREPARING);
                }
            }
        });
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                long duration = UNKNOWN_TIME;
                Exception error = null;
                try {
                    for (TrackRenderer renderer : renderers) {
                        duration = Math.max(duration, renderer.prepare());
                    }
                } catch (Exception e) {
                    error = e;
                }
                final long preparedDuration = duration;
                final Exception prepareError = error;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || prepareId != prepareCount) {
                            return;
                        }
                        if (prepareError != null) {
                            playbackState = STATE_IDLE;
                            ExoPlaybackException exception = new ExoPlaybackException(prepareError);
                            for (Listener listener : listeners) {
                                listener.onPlayerError(exception);
                            }
                            return;
                        }
                        durationMs = preparedDuration;
                        setPlaybackState(STATE_READY);
                    }
                });
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            updateClock();
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        clockStartMs = -1;
        this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs)
                : Math.max(0, Math.min(positionMs, durationMs));
        updateClock();
        if (playbackState == STATE_ENDED) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && playbackState == STATE_ENDED) {
                        setPlaybackState(STATE_READY);
                    }
                }
            });
        }
    }

    /**
     * No renderer is released, and this call does not wait for the playback thread to finish. The
     * library's release blocks until its internal playback thread has released the renderers and
     * stopped.
     */
    @Override
    public void release() {
        released = true;
        eventHandler.removeCallbacks(endRunnable);
        playbackThread.quit();
        playbackState = STATE_IDLE;
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        if (released) {
            return;
        }
        final CountDownLatch delivered = new CountDownLatch(1);
        boolean posted = playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
                delivered.countDown();
            }
        });
        if (!posted) {
            return;
        }
        try {
            delivered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    /**
     * The position runs on the wall clock from when the player became ready and started playing,
     * and stops at the duration when one is known. The library instead reports the position that
     * the playback thread has actually rendered.
     */
    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    private void deliver(final ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (final ExoPlaybackException e) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(e);
                    }
                }
            });
        }
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        updateClock();
        notifyStateChanged();
    }

    /**
     * Runs the position clock while ready and playing, and schedules the end at the duration.
     */
    private void updateClock() {
        positionMs = getCurrentPosition();
        eventHandler.removeCallbacks(endRunnable);
        boolean running = playbackState == STATE_READY && playWhenReady;
        clockStartMs = running ? SystemClock.elapsedRealtime() : -1;
        if (running && durationMs != UNKNOWN_TIME) {
            eventHandler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void notifyStateChanged() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
