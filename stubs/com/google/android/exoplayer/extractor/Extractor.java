/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.extractor;

/**
 * Takes samples out of a container format. The stand-in extracts nothing.
 */
public interface Extractor {
}
