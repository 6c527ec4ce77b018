/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

/**
 * A {@link SampleSource} for a media file read through a {@link DataSource}. The stand-in
 * decodes nothing: getting ready opens the data and reads its first bytes, so a source that
 * cannot be read fails as it would in playback. As nothing gives it the true duration, it gives
 * the data a nominal one of one second per {@link #NOMINAL_BYTES_PER_SECOND} bytes.
 */
public final class ExtractorSampleSource implements SampleSource {

    /** 128 kbit/s. */
    public static final int NOMINAL_BYTES_PER_SECOND = 16000;

    private final Uri uri;
    private final DataSource dataSource;
    private final int requestedBufferSize;
    private long durationMs = ExoPlayer.UNKNOWN_TIME;
    private boolean prepared;

    /**
     * The allocator and extractors go unused here; in the library the extractors read the samples
     * and the allocator holds them.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
            Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.requestedBufferSize = requestedBufferSize;
    }

    @Override
    public synchronized long prepare() throws IOException {
        // Renderers sharing this source each get it ready; it is read once.
        if (prepared) {
            return durationMs;
        }
        try {
            long length = dataSource.open(new DataSpec(uri));
            byte[] buffer = new byte[Math.min(requestedBufferSize, 64 * 1024)];
            long read = 0;
            int count;
            // Reads one buffer, or through to the end when the length is unknown.
            while ((length == C.LENGTH_UNBOUNDED || read == 0)
                    && (count = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                read += count;
            }
            if (length == C.LENGTH_UNBOUNDED) {
                length = read;
            }
            durationMs = length * 1000 / NOMINAL_BYTES_PER_SECOND;
            prepared = true;
            return durationMs;
        } finally {
            dataSource.close();
        }
    }
}
