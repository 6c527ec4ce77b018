package com.pspdfkit.media.playback;

/**
 * How a video of a media link starts: at once or when the user presses play, and from which
 * second.
 */
public class PlaybackOptions {

    /** Whether the video plays as soon as it is shown. */
    public final boolean autoPlay;

    /** The second of the video playback starts from. */
    public final int startTime;

    /**
     * startTime is in seconds, 0 for the beginning; VideoMediaView multiplies it by 1000 for the
     * seek.
     */
    public PlaybackOptions(boolean autoPlay, int startTime) {
        this.autoPlay = autoPlay;
        this.startTime = startTime;
    }
}
