// Stand-in for the YouTube Android Player API, a player service that no registry serves: it has
// only the members the viewer calls, and its player never initializes (the service is missing).
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity that hosts {@link YouTubePlayerView}s. */
public class YouTubeBaseActivity extends Activity {
}
