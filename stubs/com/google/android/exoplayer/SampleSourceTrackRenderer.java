/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A renderer fed by a {@link SampleSource}: getting ready means getting the source ready.
 */
public abstract class SampleSourceTrackRenderer extends TrackRenderer {

    private final SampleSource source;

    public SampleSourceTrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    protected long prepare() throws IOException {
        return source.prepare();
    }
}
