/*
 * Reads a byte range from, or counts the length of, an InputStream for the stream-backed
 * providers; neither method closes the stream.
 */
package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads ranges of bytes from streams for the stream-backed data providers.
 */
final class StreamReads {

    private StreamReads() {
    }

    /** Reads up to count bytes starting at position; fewer when the stream ends first. */
    @NonNull
    static byte[] read(@NonNull InputStream in, long count, long position) throws IOException {
        long skipped = 0;
        while (skipped < position) {
            long n = in.skip(position - skipped);
            // skip may return 0 before the end, so one read() tells a stall from the end: -1 means
            // position lies past the data and nothing is returned, otherwise that byte counts as
            // one skipped.
            if (n <= 0) {
                if (in.read() < 0) {
                    return DocumentDataSource.EMPTY_DATA;
                }
                n = 1;
            }
            skipped += n;
        }
        // Capping the initial capacity avoids a large allocation up front; count 1,000,000 starts
        // at 65,536 and grows as bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(count, 64 * 1024));
        byte[] buffer = new byte[8192];
        long remaining = count;
        while (remaining > 0) {
            // Asks for at most 8192 bytes or what remains; for count 10,000 that is 8192, then
            // 1808.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    static long length(@NonNull InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) >= 0) {
            total += n;
        }
        return total;
    }
}
