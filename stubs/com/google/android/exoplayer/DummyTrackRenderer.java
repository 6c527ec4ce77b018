/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

/**
 * A renderer with no track, holding a slot that nothing fills.
 */
public final class DummyTrackRenderer extends TrackRenderer {
}
