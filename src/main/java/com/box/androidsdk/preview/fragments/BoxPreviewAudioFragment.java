/*
 * Previews an audio file by playing its MP3 conversion and showing cover art taken from cached ID3
 * metadata. loadContent starts the base loading, shows cached cover art or queues an ID3 metadata
 * request, and creates the player: a BoxPlayer fed by an MP3 extractor, or a hidden BoxVideoView
 * below API 16. A PREVIEW_NOT_AVAILABLE message for this file queues a poll for the conversion.
 * When the poll succeeds the ID3 request is queued, and when that succeeds the cover art fades in.
 * ID3 request errors are ignored, and getCacheID3TagsTask builds the same metadata request as a
 * standalone task for callers outside the fragment.
 */
package com.box.androidsdk.preview.fragments;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxAudioFile;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.BoxRequestsPreview;
import com.box.androidsdk.preview.ext.InspectableBoxFutureTask;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.messages.BoxPreviewMessage;
import com.box.androidsdk.preview.player.BoxPlayer;
import com.box.androidsdk.preview.player.BoxVideoView;
import com.box.androidsdk.preview.player.ExtractorRendererBuilder;
import com.box.androidsdk.preview.player.RendererBuilder;
import com.box.androidsdk.preview.ui.BoxTransferProgressBar;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.FutureTask;

public class BoxPreviewAudioFragment extends BoxPreviewMediaFragment {

    public static final String METADATA_ID3_TAG = "id3";
    /**
     * Static, so every instance shares one list; the static block below fills it once with the
     * error message view id.
     */
    private static final ArrayList<Integer> visibleViewIds = new ArrayList<Integer>();
    private ImageView coverArtView;
    private ImageView defaultCoverArtView;
    private BoxTransferProgressBar progressBar;

    static {
        visibleViewIds.add(R.id.error_message);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base view returned here is discarded; the audio layout inflated next is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.box_previewsdk_audio_fragment, null);
        initDefaultViews(view, savedInstanceState);

        coverArtView = (ImageView) view.findViewById(R.id.box_previewsdk_cover_art);
        defaultCoverArtView = (ImageView) view.findViewById(R.id.box_previewsdk_default_cover_art);
        // Serves as the media control anchor and, below API 16, as the parent of the hidden
        // playback view.
        mMediaControlAnchorView = (ViewGroup) view.findViewById(R.id.box_previewsdk_audio_root);
        progressBar = (BoxTransferProgressBar) view.findViewById(R.id.box_previewsdk_audio_progress_bar);
        return view;
    }


    @Override
    protected BoxTransferProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    protected ArrayList<Integer> getVisibleViews() {
        return visibleViewIds;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = super.getIntentFilter();
        // Listening for this action lets handleMessage start polling for the conversion of this
        // file.
        filter.addAction("com.box.androidsdk.preview.PREVIEW_NOT_AVAILABLE");
        return filter;
    }

    @Override
    protected RendererBuilder getBuilder() {
        // With no controller the builder gets a null storage.
        PreviewStorage storage = getPreviewController() == null ? null : getPreviewController().getStorage();
        return new ExtractorRendererBuilder(getBoxSession(), new Mp3Extractor(), getBoxFile(), storage);
    }

    @Override
    protected void initPlayer() {
        if (!canInitPlayer()) return;
        // Below API 16 playback goes through a BoxVideoView sized 1x1 pixel, so it takes no
        // visible space yet sits in the view hierarchy under the anchor view.
        if (Build.VERSION.SDK_INT < 16) {
            mPlayer = new BoxVideoView(getActivity());
            ((BoxVideoView) mPlayer).setBoxVideURI(getMediaUri(), getBoxSession());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
            ((BoxVideoView) mPlayer).setLayoutParams(params);
            mMediaControlAnchorView.addView((BoxVideoView) mPlayer);
        } else {
            // On API 16 and up the renderer builder from getBuilder supplies the MP3 extractor,
            // and this fragment is passed to the player too.
            mPlayer = new BoxPlayer(getBoxSession(), getBuilder(), getMediaUri(), this);
        }

        // Called only after mPlayer has been assigned in either branch.
        super.initPlayer();

    }

    @Override
    protected BoxApiPreview.Extensions getPreviewExtension() {
        return BoxApiPreview.Extensions.MP3;
    }


    @Override
    public void onErrorOccurred(final Exception e) {
        // A missing connection gets the network message; any other error gets the generic
        // unavailable text, and the base handling runs afterwards.
        if (!BoxPreviewUtils.isInternetAvailable(getActivity().getApplicationContext())) {
            showNetworkUnavailable();
        } else {
            showUnavailable(getResources().getString(R.string.preview_unavailable));
        }
        super.onErrorOccurred(e);
    }

    @Override
    protected void handleMessage(final BoxPreviewMessage message) {
        super.handleMessage(message);
        // Messages about other files are ignored here, though the base class has already seen
        // them.
        if (message.getId().equals(getBoxFile().getId())) {
            if (message.getAction().equals("com.box.androidsdk.preview.PREVIEW_NOT_AVAILABLE")) {
                if (getPreviewController() != null) {
                    BoxRequestsPreview.PollForConversionReady pollTask
                            = getPreviewController().getApiPreview().getPollForConversionReadyRequest(getBoxFile().getId(), getPreviewExtension());
                    checkTasksBeforeExecute(BoxDownload.class, pollTask);
                }
            }
        }
    }

    @Override
    protected void notifyFragmentLoaded() {
        // Without a controller nothing happens. While mPlayer is still null a call creates the
        // player instead of notifying the base class; only once a player exists is the load
        // reported upward.
        if (mController == null) {
            return;
        }
        if (mPlayer == null) {
            initPlayer();
        } else {
            super.notifyFragmentLoaded();
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected void onBoxRequestSuccess(final BoxResponse boxResponse) {
        super.onBoxRequestSuccess(boxResponse);
        // Response chain: a finished conversion poll queues the ID3 request, and a finished ID3
        // request shows its file's cover art with the fade-in.
        if (boxResponse.getRequest() instanceof BoxRequestsPreview.PollForConversionReady) {
            tryAddAudioId3MetadataRequest();
        } else if (boxResponse.getRequest() instanceof BoxRequestsPreview.GetAudioID3Metadata) {
            showCachedCoverArt(((BoxRequestsPreview.GetAudioID3Metadata) boxResponse.getRequest()).getFile(), true);
        }
    }

    @Override
    protected void onBoxRequestError(final BoxResponse boxResponse) {
        //cover art request has failed, no need to bother the user.
        if (boxResponse.getRequest() instanceof BoxRequestsPreview.GetAudioID3Metadata) {
            return;
        }
        super.onBoxRequestError(boxResponse);
    }

    @Override
    public void loadContent(final BoxExecutor executor, final Collection<FutureTask> taskQueue, PreviewStorage storage) {
        super.loadContent(executor, taskQueue, storage);

        // Make sure we attempt to see if we already have the cached cover art
        if (!showCachedCoverArt(getBoxFile(), false)) {
            tryAddAudioId3MetadataRequest();
        }
        updateLoadingStatus();

        initPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Let it be garbage collected
        coverArtView = null;
        defaultCoverArtView = null;
    }

    /**
     * Needs a non-null controller, since both getPreviewController and mController are
     * dereferenced. The media Uri string is used as the metadata URL, and the task is marked as
     * having no progress before it is queued.
     */
    protected void tryAddAudioId3MetadataRequest() {
        BoxRequestsPreview.GetAudioID3Metadata id3Metadata = getPreviewController().getApiPreview()
                .getAudioID3MetadataRequest(getMediaUri().toString(),
                        getBoxSession(), getBoxFile(),
                        mController.getStorage());

        InspectableBoxFutureTask task = new InspectableBoxFutureTask<BoxAudioFile>(BoxAudioFile.class, id3Metadata);
        task.setHasProgress(false);
        checkTasksBeforeExecute(task);
    }

    /**
     * Returns true whenever ID3 metadata is cached for the file, even if no bitmap is shown
     * because the view is gone or no thumbnail stream is cached; a true result keeps loadContent
     * from requesting the metadata again.
     */
    private boolean showCachedCoverArt(BoxFile boxFile, boolean animate) {
        BoxAudioFile audioFile = (BoxAudioFile) mController.getStorage().getMetadata(boxFile, METADATA_ID3_TAG);
        if (audioFile != null) {
            final InputStream stream = mController.getStorage().getCachedThumbnail(getBoxFile());
            if (coverArtView != null && stream != null) {
                // Simple set bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                coverArtView.setImageBitmap(bitmap);
                // if should animate, run the enter animation before hiding the default cover art
                if (animate) {
                    Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_popup_enter);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding the default art only after the fade-in ends keeps one image
                            // on screen throughout.
                            defaultCoverArtView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    coverArtView.startAnimation(fadeIn);
                } else {
                    defaultCoverArtView.setVisibility(View.GONE);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Get a task that will cache ID3 tags for an audio BoxFile.
     *
     * @param previewController The preview controller.
     * @param file              The audio BoxFile to cache ID3 tags for.
     * @return A FutureTask to cache the ID3 tags for the BoxFile.
     */
    public static FutureTask getCacheID3TagsTask(PreviewController previewController, BoxFile file) {
        // Rejects a null file, a blank id or a name without an audio extension before any request
        // is built.
        if (file == null || SdkUtils.isBlank(file.getId()) || !MimeTypeHelper.isAudioExtension(file.getName())) {
            throw new IllegalArgumentException("Invalid item to cache audio metadata. "
                    + "Must provide a BoxFile with a valid audio extension");
        }
        // The controller, its session and the session's auth info must all be present.
        if(previewController == null || previewController.getSession() == null || previewController.getSession().getAuthInfo() == null) {
            throw new IllegalArgumentException("A valid BoxSession must be provided to cache audio metadata");
        }
        // Unlike tryAddAudioId3MetadataRequest, which uses the fragment's media Uri, this URL is
        // built from the file id and the MP3 preview extension.
        final String metadataUrl = previewController.getApiPreview().getPreviewUrl(file.getId(), BoxApiPreview.Extensions.MP3);
        final BoxRequestsPreview.GetAudioID3Metadata getMetadataRequest = previewController.getApiPreview().getAudioID3MetadataRequest(
                metadataUrl, previewController.getSession(), file, previewController.getStorage());
        // The task is only returned; running it is up to the caller.
        return getMetadataRequest.toTask();
    }
}
