package com.box.androidsdk.preview.player;

/**
 * Playback controls of the media players ({@link BoxPlayer}, {@link BoxVideoView}), so that a
 * controller view and the preview screens can drive whichever player a page uses.
 */
public interface BoxMediaControls {

    /**
     * State of the media, as told to a {@link MediaListener}.
     */
    enum BoxMediaState {
        STATE_PREPARING,
        STATE_READY,
        STATE_PLAYING,
        STATE_PAUSED,
        STATE_ENDED
    }

    /**
     * Told of media state changes, on the main thread.
     */
    interface MediaListener {
        void onMediaStateChanged(BoxMediaState state);
    }

    /**
     * The controller view calls these from the main thread and reads isPlaying to pick the play or
     * pause image.
     */
    void start();

    void pause();

    boolean isPlaying();

    /**
     * @param position in milliseconds
     */
    void seekTo(int position);

    /**
     * @return the position in milliseconds
     */
    int getCurrentPosition();

    /**
     * @return the duration in milliseconds, or -1 when not known
     */
    int getDuration();

    /**
     * There is no call to remove a listener, so one added stays as long as the player.
     */
    void addMediaListener(MediaListener listener);
}
