/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

/**
 * A DASH manifest.
 */
public final class MediaPresentationDescription {

    /** True for a live (dynamic) stream. */
    public final boolean dynamic;
    /** Milliseconds, or {@link com.google.android.exoplayer.ExoPlayer#UNKNOWN_TIME}. */
    public final long duration;
    /** May be null. */
    public final UtcTimingElement utcTiming;
    private final List<Period> periods;

    public MediaPresentationDescription(boolean dynamic, long duration, UtcTimingElement utcTiming,
            List<Period> periods) {
        this.dynamic = dynamic;
        this.duration = duration;
        this.utcTiming = utcTiming;
        this.periods = periods;
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }
}
