package com.pspdfkit.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.media.playback.PlaybackOptions;

/**
 * Activity that can play YouTube videos.
 *
 * The layout file for this activity should include these elements:
 *
 * <ul>
 *   <li>a view with id {@code pspdf__youtube_player} of the type {@link YouTubePlayerView}</li>
 *   <li>a view with id {@code pspdf__youtube_progressbar} to show progress when initialising the video</li>
 * </ul>
 */
public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Log tag.
     */
    public static final String LOG_TAG = "PSPDFKit";

    /**
     * @deprecated Use {@link #EXTRA_MEDIA_URI} instead.
     */
    @Deprecated
    public static final String EXTRA_YOUTUBE_URL = "youtube_url";

    /**
     * Intent Extra used to specify a MediaUri.
     */
    public static final String EXTRA_MEDIA_URI = "PSPDFKit.MediaURI";

    /**
     * Google API key metadata.
     */
    private static final String API_KEY_META_DATA = "youtube_api_key";

    /**
     * The MediaUri that is currently being shown.
     */
    private MediaUri mediaUri;

    /**
     * Playback options taken from the mediaUri.
     */
    PlaybackOptions playbackOptions;

    /**
     * YouTubePlayer view container.
     */
    YouTubePlayerView playerView;

    /**
     * Progress bar shown while the player and media is being initialised.
     */
    ProgressBar progressBar;

    /**
     * Calls super.onCreate itself, so it must run only once per creation and before any view
     * lookup.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pspdf__you_tube_activity);

        mediaUri = (MediaUri) getIntent().getParcelableExtra(EXTRA_MEDIA_URI);

        // Falls back to the deprecated URL string extra when no parcelable MediaUri was passed.
        if (mediaUri == null) {
            mediaUri = MediaUri.parse(getIntent().getStringExtra(EXTRA_YOUTUBE_URL));
        }

        // Look up the views.
        progressBar = (ProgressBar) findViewById(R.id.pspdf__youtube_progressbar);
        playerView = (YouTubePlayerView) findViewById(R.id.pspdf__youtube_player);

        try {
            // The API key is read from application meta-data in the manifest; a missing meta-data
            // bundle ends the activity.
            final ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                PdfLog.log(7, LOG_TAG, "YouTube API key not found in AndroidManifest.");
                finish();
                return;
            }
            final String key = ai.metaData.getString(API_KEY_META_DATA);

            // The player calls back into this activity with success or failure once initialization
            // finishes.
            playerView.initialize(key, this);
        } catch (PackageManager.NameNotFoundException e) {
            // Log level 7 with finish() ends the activity when the package info cannot be found.
            PdfLog.log(7, LOG_TAG, "YouTube API key not found in AndroidManifest.");
            finish();
        }
    }

    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider, @NonNull final YouTubePlayer youTubePlayer, final boolean wasRestored) {
        // The layout may leave out the progress bar, so it is only hidden when present.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // A restored player keeps its previous video and position, so the video is only loaded on
        // a fresh start.
        if (!wasRestored) {
            playbackOptions = mediaUri.getPlaybackOptions();

            // The video id comes from the "v" query parameter, so URLs without it pass a null id.
            String videoId = mediaUri.getUri().getQueryParameter("v");

            // Start time is given in seconds, the player expects milliseconds.
            if (playbackOptions.autoPlay) {
                // loadVideo starts playback right away; cueVideo only prepares the video and waits
                // for the user to press play. A startTime of 12 becomes 12000 milliseconds.
                youTubePlayer.loadVideo(videoId, playbackOptions.startTime * 1000);
            } else {
                youTubePlayer.cueVideo(videoId, playbackOptions.startTime * 1000);
            }
        }
    }

    @Override
    public void onInitializationFailure(final YouTubePlayer.Provider provider, final YouTubeInitializationResult youTubeInitializationResult) {
        // The activity stays open after failure, with only this short message shown.
        Toast.makeText(getApplicationContext(), "YouTubeAPI Initialization Failed.", Toast.LENGTH_SHORT).show();
    }
}
