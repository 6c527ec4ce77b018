/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

/**
 * A {@link ChunkSource} for DASH streams. The stand-in loads no chunks; the stream lasts as long
 * as its manifest says.
 */
public final class DashChunkSource implements ChunkSource {

    /** Told of changes to the available range; the stand-in has none to tell. */
    public interface EventListener {
    }

    private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;

    public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher,
            DefaultDashTrackSelector trackSelector, DataSource dataSource, FormatEvaluator adaptiveFormatEvaluator,
            long liveEdgeLatencyMs, long elapsedRealtimeOffsetMs, Handler eventHandler, EventListener eventListener,
            int eventSourceId) {
        this.manifestFetcher = manifestFetcher;
    }

    @Override
    public long prepare() {
        MediaPresentationDescription manifest = manifestFetcher.getManifest();
        // Live manifests get no live edge or available range here, unlike ExoPlayer.
        return manifest == null ? ExoPlayer.UNKNOWN_TIME : manifest.duration;
    }
}
