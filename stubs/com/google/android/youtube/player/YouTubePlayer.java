// Stand-in for the YouTube Android Player API, a player service that no registry serves: it has
// only the members the viewer calls, and its player never initializes (the service is missing).
package com.google.android.youtube.player;

/** Plays YouTube videos. */
public interface YouTubePlayer {

    /** Loads the video and plays it from the given millisecond. */
    void loadVideo(String videoId, int timeMillis);

    /** Loads the video's thumbnail and waits at the given millisecond for the user to press play. */
    void cueVideo(String videoId, int timeMillis);

    /** Hands out players. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Hears whether a player could be initialized. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
