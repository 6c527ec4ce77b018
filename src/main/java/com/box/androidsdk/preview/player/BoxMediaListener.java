package com.box.androidsdk.preview.player;

public interface BoxMediaListener {

    /**
     * This is the state of the media player
     */
    enum MediaState {
        /**
         * Also reported after a stop or before the player is prepared.
         */
        STATE_IDLE,         // Stopped / not playing
        STATE_BUFFERING,    // Is currently buffering data
        STATE_PLAYING,      // Is currently playing stream
        /**
         * The stream is ready but playback was not requested.
         */
        STATE_PAUSED,       // Current playback is paused
        STATE_ENDED,        // Playing stream ended
    }

    /**
     * Handles media state changes
     * @param nextState The next MediaState
     */
    void onMediaStateChanged(MediaState nextState);

    /**
     * Handles media error
     * @param error The MediaError
     */
    void onMediaError(BoxPlayerError error);

    /**
     * Handles the player control view visibility changes
     * @param visible if the controller is visible
     */
    void onControllerVisibilityChanged(boolean visible);
}
