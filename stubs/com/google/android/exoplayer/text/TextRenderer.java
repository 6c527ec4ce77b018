/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.text;

/**
 * Shows subtitles. The stand-in decodes none, so it has none to show.
 */
public interface TextRenderer {
}
