// Stand-in for the YouTube Android Player API, a player service that no registry serves: it has
// only the members the viewer calls, and its player never initializes (the service is missing).
package com.google.android.youtube.player;

/** Why a player could not be initialized. */
public enum YouTubeInitializationResult {
    /** The YouTube player service is not on the device. */
    SERVICE_MISSING
}
