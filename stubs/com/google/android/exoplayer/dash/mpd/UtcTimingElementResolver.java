/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;

/**
 * Learns the server's clock from a {@link UtcTimingElement}. The stand-in plays no live edge, so
 * it resolves no scheme: it always reports an error, and callers go on with no offset.
 */
public final class UtcTimingElementResolver {

    /** Told of the result. */
    public interface UtcTimingCallback {
        void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

        void onTimestampError(UtcTimingElement utcTiming, IOException e);
    }

    private UtcTimingElementResolver() {
    }

    public static void resolveTimingElement(UriDataSource uriDataSource, UtcTimingElement timingElement,
            long timingElementElapsedRealtime, UtcTimingCallback callback) {
        // This fails at once, even for schemes ExoPlayer resolves.
        callback.onTimestampError(timingElement, new IOException("Unsupported UTC timing scheme"));
    }
}
