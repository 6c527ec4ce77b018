package com.pspdfkit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.box.androidsdk.preview.R;
import com.pspdfkit.media.ImageMediaView;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.media.MediaViewListener;
import com.pspdfkit.media.VideoMediaView;
import com.pspdfkit.media.WebMediaView;

/**
 * Activity that will be used for displaying popup media dialogs.
 */
public class MediaDialogActivity extends Activity implements MediaViewListener {

    /**
     * Internal Log Tag.
     */
    private static final String LOG_TAG = "PSPDFKit.MediaDialog";

    /**
     * Tag of the media dialog.
     */
    public static final String MEDIA_DIALOG_TAG = "PSPDFKit.MediaDialog";

    /** @deprecated Use {@link #EXTRA_MEDIA_URI} instead. */
    @Deprecated public static final String EXTRA_URI = "PSPDFKit.URI";

    /**
     * Intent Extra used to specify a MediaUri.
     */
    public static final String EXTRA_MEDIA_URI = "PSPDFKit.MediaURI";

    /**
     * Intent Extra to indicate that media playback is enabled.
     */
    public static final String EXTRA_VIDEO_PLAYBACK_ENABLED = "PSPDFKit.VideoPlaybackEnabled";

    /**
     * The media view that is currently being displayed.
     */
    private View mediaView;

    /** The MediaUri that we are currently showing. */
    private MediaUri mediaUri;

    /** Root layout that hosts the media view and the progress bar. */
    private RelativeLayout rootLayout;

    /**
     * Loading indicator, hidden when the media view asks for it.
     */
    private ProgressBar progressBar;

    /**
     * Indicates whether media playback is enabled.
     */
    private boolean videoPlaybackEnabled;

    /**
     * Hosts one media item from the intent extras and finishes itself when that item cannot or may
     * not be shown here.
     */
    @SuppressWarnings("deprecation") // for EXTRA_URI
    @Override
    @SuppressLint("PrivateResource")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide the root layout and the progress bar looked up below, or those
        // fields stay null and later use fails.
        setContentView(R.layout.pspdf__media_dialog);

        mediaUri = (MediaUri) getIntent().getParcelableExtra(EXTRA_MEDIA_URI);
        videoPlaybackEnabled = getIntent().getBooleanExtra(EXTRA_VIDEO_PLAYBACK_ENABLED, false);

        // Falls back to the deprecated string extra when no parcelable MediaUri was passed, so
        // older callers keep working.
        if (mediaUri == null) {
            mediaUri = MediaUri.parse(getIntent().getStringExtra(EXTRA_URI));
        }

        rootLayout = (RelativeLayout) findViewById(R.id.pspdf__media_dialog_root);

        progressBar = (ProgressBar) findViewById(R.id.pspdf__loading_progress);
    }

    /**
     * Runs on every start, so returning from the background replaces the earlier media view with a
     * new one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mediaView != null) {
            rootLayout.removeView(mediaView);
            mediaView = null;
        }

        // A null mediaUri at this point fails here, since both extras were absent.
        switch (mediaUri.getUriType()) {
            case WEB:

                final WebMediaView webMediaView = new WebMediaView(this);
                webMediaView.setContent(mediaUri.getContent(), mediaUri.getPlaybackOptions());
                webMediaView.setMediaViewListener(this);
                mediaView = webMediaView;
                break;
            case VIDEO_MEDIA:
                // With playback disabled the dialog closes at once instead of showing an empty
                // screen.
                if (!videoPlaybackEnabled) {
                    finish();
                    return;
                }

                final VideoMediaView videoMediaView = new VideoMediaView(this);
                videoMediaView.setMediaViewListener(this);
                videoMediaView.setContent(mediaUri.getContent(), mediaUri.getPlaybackOptions());
                mediaView = videoMediaView;
                break;
            // YouTube videos never get a view here, so the dialog stays open with only the
            // progress bar visible.
            case VIDEO_YOUTUBE:
                if (!videoPlaybackEnabled) {
                    finish();
                    return;
                }

                // No media view is created for YouTube videos in this dialog.
                return;
            case GALLERY:
                final ImageMediaView imageMediaView = new ImageMediaView(this);
                imageMediaView.setMediaViewListener(this);
                imageMediaView.setContent(mediaUri.getContent(), mediaUri.getPlaybackOptions());
                mediaView = imageMediaView;
                break;
            // Types without a view in this dialog close it, which also keeps mediaView from being
            // used while null below.
            default:
                finish();
                return;
        }

        mediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Index 0 puts the media view under the progress bar, which stays on top until
        // hideProgress is called.
        rootLayout.addView(mediaView, 0);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        finish();
    }
}
