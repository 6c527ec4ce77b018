/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

/**
 * Extractor for MP4 files. The stand-in extracts nothing.
 */
public final class Mp4Extractor implements Extractor {
}
