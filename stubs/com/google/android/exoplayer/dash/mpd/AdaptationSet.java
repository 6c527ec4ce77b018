/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.dash.mpd;

/**
 * A set of interchangeable representations of one kind of track in a DASH manifest.
 */
public final class AdaptationSet {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final int type;
    private final boolean contentProtected;

    public AdaptationSet(int type, boolean contentProtected) {
        this.type = type;
        this.contentProtected = contentProtected;
    }

    public boolean hasContentProtection() {
        return contentProtected;
    }
}
