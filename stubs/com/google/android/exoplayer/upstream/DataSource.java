/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * Reads data.
 */
public interface DataSource {

    /**
     * @return the length of the data, or {@link com.google.android.exoplayer.C#LENGTH_UNBOUNDED}.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * @return the number of bytes read, or {@link com.google.android.exoplayer.C#RESULT_END_OF_INPUT}.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
