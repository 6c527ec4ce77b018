/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.dash;

import android.content.Context;

/**
 * Chooses the tracks of a DASH stream by kind. The stand-in loads no tracks.
 */
public final class DefaultDashTrackSelector {

    private DefaultDashTrackSelector() {
    }

    public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
            boolean filterProtectedHdContent) {
        // Both filter flags are ignored, while ExoPlayer filters representations with them.
        return new DefaultDashTrackSelector();
    }

    public static DefaultDashTrackSelector newAudioInstance() {
        return new DefaultDashTrackSelector();
    }

    public static DefaultDashTrackSelector newTextInstance() {
        return new DefaultDashTrackSelector();
    }
}
