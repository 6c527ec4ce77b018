/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;

/**
 * Subtitle renderer. The stand-in decodes no subtitles.
 */
public final class TextTrackRenderer extends SampleSourceTrackRenderer {

    /**
     * The text renderer and its looper go unused here; the library hands them decoded cues.
     */
    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
        super(source);
    }
}
