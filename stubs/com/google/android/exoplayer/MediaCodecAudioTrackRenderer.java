/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

/**
 * Audio renderer. The stand-in decodes and plays nothing.
 */
public class MediaCodecAudioTrackRenderer extends SampleSourceTrackRenderer {

    /** Told of audio events; the stand-in has none to tell. */
    public interface EventListener {
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            StreamingDrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {
        // Every argument but the source is ignored, unlike ExoPlayer.
        super(source);
    }
}
