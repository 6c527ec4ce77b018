/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

/**
 * A {@link SampleSource} loading a stream in chunks. The stand-in loads no chunks: getting ready
 * is getting its chunk source ready.
 */
public final class ChunkSampleSource implements SampleSource {

    /** Told of chunk loads; the stand-in has none to tell. */
    public interface EventListener {
    }

    private final ChunkSource chunkSource;

    public ChunkSampleSource(ChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        // Unlike ExoPlayer, the load control and buffer size are ignored.
        this.chunkSource = chunkSource;
    }

    @Override
    public long prepare() throws IOException {
        return chunkSource.prepare();
    }
}
