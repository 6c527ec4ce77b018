/*
 * Previews a video by first showing a cached or downloaded thumbnail with a load button; tapping
 * the button starts preparing the media. Playback uses a cached preview file, a DASH
 * representation, or the MP4 preview URL, and switches to the file's content URL when the
 * conversion poll fails with 400. Below API 16 a BoxVideoView is both the surface and the player;
 * otherwise a TextureView surface feeds a BoxPlayer whose renderer builder depends on whether a
 * DASH representation is in use. The videoStarted flag gates player creation, survives recreation
 * and decides whether the thumbnail and button are shown.
 */
package com.box.androidsdk.preview.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxRepresentation;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.BoxRequestsPreview;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.player.BoxMediaControls;
import com.box.androidsdk.preview.player.BoxPlayer;
import com.box.androidsdk.preview.player.BoxVideoView;
import com.box.androidsdk.preview.player.DashRendererBuilder;
import com.box.androidsdk.preview.player.ExtractorRendererBuilder;
import com.box.androidsdk.preview.player.RendererBuilder;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.FutureTask;

/**
 * ExoPlayer based preview fragment
 */
public class BoxPreviewVideoFragment extends BoxPreviewMediaFragment implements TextureView.SurfaceTextureListener,
        View.OnClickListener{

    public static final String TAG = BoxPreviewVideoFragment.class.getName();

    /**
     * Last size reported by onVideoSizeChanged, used to size the texture view when its surface
     * becomes available.
     */
    private int videoWidth;
    private int videoHeight;
    private ImageView previewImage;
    /**
     * Set when the user taps the load button; canInitPlayer refuses to build a player without it
     * and releasePlayer clears it.
     */
    private boolean videoStarted = false;
    private ImageButton loadVideoButton;
    /**
     * Set by tryContentUriStream so getMediaUri returns the content URL instead of the MP4 preview
     * URL.
     */
    private boolean useContentUri = false;

    protected final static String OUT_IS_VIDEO_STARTED = "outIsVideoStarted";
    public BoxPreviewVideoFragment() {
        super();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(OUT_IS_VIDEO_STARTED, videoStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInternetConnectionChanged(boolean isConnected) {
        super.onInternetConnectionChanged(isConnected);
        // Only a video the user already started but whose player is gone is restarted; when
        // offline a connection message is shown instead.
        if (videoStarted && mPlayer == null){
            if(isConnected){
                initPlayer();
            } else {
                showUnavailable(this.getResources().getString(R.string.box_previewsdk_please_check_internet_connection));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.box_previewsdk_video_fragment, container, false);
        initDefaultViews(root, savedInstanceState);
        mMediaControlAnchorView = (ViewGroup) root.findViewById(R.id.box_previewsdk_video_container);

        // Index 0 places the video view before the container's other children, so those children
        // draw on top of it.
        mSurfaceView = createVideoView(mMediaControlAnchorView, 0);
        previewImage = (ImageView) root.findViewById(R.id.box_previewsdk_video_image);
        loadVideoButton = (ImageButton) root.findViewById(R.id.box_previewsdk_load_video_btn);
        loadVideoButton.setOnClickListener(this);
        // After recreation a video that was already started keeps the thumbnail and button hidden.
        if (savedInstanceState != null){
            videoStarted = savedInstanceState.getBoolean(OUT_IS_VIDEO_STARTED, false);
            if (videoStarted){
                setPreviewImageVisible(false);
            }
        }

        return mMediaControlAnchorView;
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
        //Scale to the bounds
        if (mSurfaceView != null){
            // Stores the size for onSurfaceTextureAvailable and resizes the surface to fit the
            // screen with the video's aspect ratio, centred.
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(computeScaledWidth(videoWidth, videoHeight),
                    computeScaledHeight(videoWidth, videoHeight), Gravity.CENTER));
        }
    }

    /**
     * Below API 16 uses a BoxVideoView that reports to this fragment as its video listener;
     * otherwise uses a TextureView whose surface callbacks come to this fragment.
     */
    private View createVideoView(ViewGroup parent, int index){
        View surfaceView;
        if (Build.VERSION.SDK_INT < 16){
            BoxVideoView videoView = new BoxVideoView(getActivity());
            videoView.setVideoListener(this);
            surfaceView = videoView;
        } else {
            TextureView textureView = new TextureView(getActivity());
            textureView.setSurfaceTextureListener(this);
            surfaceView = textureView;
        }
        parent.addView(surfaceView, index);
        return surfaceView;
    }

    @Override
    protected void restartDownload() {
        super.restartDownload();
        // The thumbnail comes back with a restart only when the video was not started.
        setPreviewImageVisible(!videoStarted);
    }

    @Override
    protected void showUnavailable(String error) {
        super.showUnavailable(error);
        setPreviewImageVisible(false);
    }

    @Override
    protected void hideError() {
        super.hideError();
        setPreviewImageVisible(true);
    }

    /**
     * Returns the first representation named "dash", or null when there is none or when a preview
     * file is already cached, so that the local file is played.
     */
    protected BoxRepresentation getDashRepresentation() {
        BoxRepresentation dashRep = null;

        //return null if file has already been downloaded.
        File cachedFile = getPreviewController().getStorage().getCachedPreviewFile(getBoxFile(), null);
        if (cachedFile != null && cachedFile.exists()){
            return null;
        }
        if (getBoxFile().getRepresentations() != null) {
            ArrayList<BoxRepresentation> reps = (ArrayList<BoxRepresentation>) getBoxFile().getRepresentations().getEntries();
            for (BoxRepresentation rep : reps) {
                if (rep.getRepresentation().equals("dash")) {
                    dashRep = rep;
                    break;
                }
            }
        }
        return dashRep;
    }

    @Override
    protected RendererBuilder getBuilder() {
        BoxRepresentation rep = getDashRepresentation();
        PreviewStorage storage = getPreviewController() == null ? null :
                getPreviewController().getStorage();
        // No DASH representation means the cached file or the MP4 stream is read through an
        // Mp4Extractor.
        if (rep != null) {
            return new DashRendererBuilder(getBoxSession(), getBoxFile(), storage);
        } else {
            return new ExtractorRendererBuilder(getBoxSession(), new Mp4Extractor(),
                    getBoxFile(), storage);
        }
    }

    @Override
    protected Uri getMediaUri() {
        // Dash rep uri
        BoxRepresentation rep = getDashRepresentation();
        // Only a DASH representation with a content link supplies its own URL; otherwise the
        // choice falls to useContentUri.
        if (rep != null && rep.getLinks() != null && rep.getLinks().getContent() != null) {
            return Uri.parse(rep.getLinks().getContent().getUrl());
        }

        return Uri.parse(useContentUri ? getPreviewController().getApiPreview().getContentUrlNoAccess(getBoxFile().getId()) :
                getPreviewController().getApiPreview().getPreviewUrlNoAccess(getBoxFile().getId(), BoxApiPreview.Extensions.MP4));
    }

    @Override
    protected BoxApiPreview.Extensions getPreviewExtension() {
        return BoxApiPreview.Extensions.MP4;
    }

    /**
     * A cached preview file builds the player at once and shows the thumbnail again with
     * animation; otherwise it polls for the MP4 conversion, and a response returned directly by
     * checkTasksBeforeExecute is handled here through onBoxRequestSuccess.
     */
    protected void prepareMedia(){
        BoxFile boxFile = getBoxFile();
        File cachedFile = getPreviewController().getStorage().getCachedPreviewFile(boxFile, null);
        if (cachedFile != null && cachedFile.exists()){
            mPlayer = null;
            initPlayer();
            loadCachedThumbnail(this.mController.getStorage(), getBoxFile(), true);
            return;
        }
        BoxRequestsPreview.PollForConversionReady request = getPreviewController().getApiPreview().getPollForConversionReadyRequest(boxFile.getId(), this.getPreviewExtension());
        BoxResponse<BoxDownload> response = checkTasksBeforeExecute(BoxDownload.class, request);
        if (response != null){
            onBoxRequestSuccess(response);
        }
    }

    @Override
    protected void onBoxRequestSuccess(BoxResponse response) {
        super.onBoxRequestSuccess(response);
        // For a finished thumbnail download, the stream that getCacheThumbnailRequest opened is
        // closed so its data is written before loadCachedThumbnail reads the cached thumbnail
        // back.
        if (response.getResult() instanceof BoxDownload &&
                response.getRequest() instanceof  BoxRequestsFile.DownloadThumbnail){
            try{
                ((BoxRequestsFile.DownloadThumbnail) response.getRequest()).getTargetStream().close();
            } catch (IOException e){
                BoxLogUtils.e(BoxPreviewFragment.TAG, "onBoxRequestSuccess", e);
            }
            loadCachedThumbnail(this.mController.getStorage(), getBoxFile(), true);
        }

    }

    @Override
    protected void onBoxRequestError(BoxResponse response) {
        // A 400 from the conversion poll falls back to the content URL when tryContentUriStream
        // accepts the file; thumbnail failures are dropped without reaching the base error
        // handling.
        if (response.getRequest() instanceof BoxRequestsPreview.PollForConversionReady &&
                response.getException() instanceof BoxException &&
                ((BoxException)response.getException()).getResponseCode() == 400 && tryContentUriStream()){
            return;
        }
        if (response.getRequest() instanceof  BoxRequestsFile.DownloadThumbnail){
            return;
        }
        super.onBoxRequestError(response);
    }

    @Override
    public void loadContent(BoxExecutor executor, Collection<FutureTask> tasks, PreviewStorage storage) {
        super.loadContent(executor, tasks, storage);
        BoxFile boxFile = getBoxFile();
        if (boxFile == null){
            return;
        }
        //check for a cached preview image. if there is none, request a thumbnail first.
        if (!loadCachedThumbnail(storage, boxFile, false)){
            BoxRequestsFile.DownloadThumbnail request = getCacheThumbnailRequest(getPreviewController(), boxFile);
            checkTasksBeforeExecute(BoxDownload.class, request);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        previewImage = null;
    }

    /**
     * Builds a request that writes a JPG thumbnail at least 1024 pixels wide into storage under
     * the key "1024", the first key loadCachedThumbnail tries. Throws IllegalArgumentException
     * when the file or its id is missing, or when the controller, session or auth info is missing.
     */
    public static BoxRequestsFile.DownloadThumbnail getCacheThumbnailRequest(PreviewController controller, BoxFile boxFile){
        if (boxFile == null || SdkUtils.isBlank(boxFile.getId()) || MimeTypeHelper.isVideoExtension(boxFile.getName())){
            throw new IllegalArgumentException("Invalid item to cache video thumbnail. Must provide a BoxFile with a valid video extension");
        }
        if (controller == null || controller.getSession() == null || controller.getSession().getAuthInfo() == null){
            throw new IllegalArgumentException("A valid BoxSession must be provided to cache video thumbnail");
        }
        OutputStream targetStream = controller.getStorage().createThumbnailOutputStream(boxFile, Integer.toString(1024));
        BoxRequestsFile.DownloadThumbnail request = controller.getApiPreview().getDownloadThumbnailRequest(targetStream, boxFile.getId())
                .setMinWidth(1024)
                .setFormat(BoxRequestsFile.DownloadThumbnail.Format.JPG);
        return request;
    }

    @Override
    public void releasePlayer() {
        // The thumbnail returns unless an error is on screen, and videoStarted is reset so no
        // player is built until the user taps again.
        if (!mIsErrorShowing) {
            setPreviewImageVisible(true);
        }
        videoStarted = false;
        super.releasePlayer();
        if (mSurfaceView != null) {
            Canvas canvas = new Canvas();
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mSurfaceView.draw(canvas);
        }
    }

    @Override
    protected boolean canInitPlayer() {
        // A BoxVideoView counts as ready at once, a TextureView needs its SurfaceTexture and a
        // SurfaceView needs its surface; the video must also have been started and the base checks
        // must pass.
        boolean surfaceAvailable = (mSurfaceView instanceof BoxVideoView ||
                (mSurfaceView instanceof TextureView && ((TextureView) mSurfaceView).getSurfaceTexture() != null) ||
                (mSurfaceView instanceof SurfaceView && ((SurfaceView) mSurfaceView).getHolder().getSurface() != null));
        return super.canInitPlayer() && surfaceAvailable && videoStarted;
    }

    @Override
    protected void initPlayer() {
        if(!canInitPlayer()){
            return;
        }
        // Read before the player exists: with a DASH representation playback is not started here,
        // and without one the player starts at once.
        BoxRepresentation rep = getDashRepresentation();
        // A BoxVideoView is its own player and takes the URI directly; other surfaces get a new
        // BoxPlayer bound to their Surface.
        if (mSurfaceView instanceof BoxVideoView){
            mPlayer = (BoxVideoView) mSurfaceView;
            ((BoxVideoView)mPlayer).setBoxVideURI(getMediaUri(), getBoxSession());
        } else {
            mPlayer = new BoxPlayer(getBoxSession(), getBuilder(), getMediaUri(), this);
            if (mSurfaceView instanceof TextureView){
                ((BoxPlayer) mPlayer).setSurface(new Surface(((TextureView) mSurfaceView).getSurfaceTexture()), false);
            } else if (mSurfaceView instanceof SurfaceView){
                ((BoxPlayer) mPlayer).setSurface(((SurfaceView) mSurfaceView).getHolder().getSurface(), false);
            }
        }
        super.initPlayer();
        // The progress indicator is shown only while the media is preparing and hidden in every
        // other state.
        mPlayer.addMediaListener(new BoxMediaControls.MediaListener() {
            @Override
            public void onMediaStateChanged(BoxMediaControls.BoxMediaState state) {
                if (BoxMediaControls.BoxMediaState.STATE_PREPARING == state){
                    showProgress();
                } else {
                    hideProgress();
                }
            }
        });
        if (rep == null){
            mPlayer.start();
        }
    }

    /**
     * Tries the 1024 cached thumbnail, then the 256 one, decodes it, scales it to fit the screen
     * and shows it. Returns false when neither exists or decoding fails. On success it marks the
     * preview loaded, hides the progress indicator, and hides the error view only while the video
     * is not started.
     */
    private boolean loadCachedThumbnail(PreviewStorage storage, BoxItem fileItem, boolean withAnimation){
        if (fileItem != null) {
            InputStream cachedFileInput = storage.getCachedThumbnail(getBoxFile(), Integer.toString(1024));
            if (cachedFileInput == null){
                cachedFileInput = storage.getCachedThumbnail(getBoxFile(), Integer.toString(256));
            }
            if (cachedFileInput != null){
                Bitmap bitmap = BitmapFactory.decodeStream(cachedFileInput);
                if (bitmap == null){
                    return false;
                }
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(bitmap, computeScaledWidth(width, height),
                        computeScaledHeight(width, height), true);
                BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                previewImage.setImageDrawable(drawable);
                if (withAnimation){
                    Animation enter = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_popup_enter);
                    previewImage.startAnimation(enter);
                }
                mPreviewLoaded = true;
                if (!videoStarted){
                    hideError();
                }
                hideProgress();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Gives the new surface to the player and keeps the video's ratio at the view width, e.g.
        // width 1080 with a 1920x1080 video gives ratio 0.5625 and height 607.
        if (mPlayer instanceof BoxPlayer){
            ((BoxPlayer)mPlayer).setSurface(new Surface(surface), false);
            float ratio = (float) width / (float) this.videoWidth;
            int newHeight = (int) (this.videoHeight * ratio);
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, newHeight, Gravity.CENTER));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches the player from the surface; returning false tells the TextureView not to
        // release the SurfaceTexture itself.
        if (mPlayer instanceof BoxPlayer) {
            ((BoxPlayer) mPlayer).setSurface(null, true);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onClick(View v) {
        // videoStarted must be set before prepareMedia, because canInitPlayer rejects the player
        // while it is false.
        setPreviewImageVisible(false);
        videoStarted = true;
        prepareMedia();
    }

    /**
     * Fits the video inside the screen: when the screen is relatively wider than the video, the
     * height fills and the width scales; e.g. a 1920x1080 screen with a 640x480 video gives 640 *
     * 1080 / 480 = 1440, and otherwise the screen width is used.
     */
    private int computeScaledWidth(int videoWidth, int videoHeight){
        float videoAspectRatio = (float) videoWidth / (float) videoHeight;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float screenAspectRatio = (float) screenWidth / (float) screenHeight;
        int newWidth = screenWidth;
        if (screenAspectRatio > videoAspectRatio){
                newWidth = (int)(videoWidth * ((float) screenHeight / (float)videoHeight));
        }
        return newWidth;
    }

    /**
     * Height counterpart of computeScaledWidth: e.g. a 1080x1920 screen (ratio 0.5625) with a
     * 1920x1080 video (1.78) fills the width, giving 1080 * 1080 / 1920 = 607.
     */
    private int computeScaledHeight(int videoWidth, int videoHeight){
        float videoAspectRatio = (float) videoWidth / (float) videoHeight;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float screenAspectRatio = (float) screenWidth / (float) screenHeight;
        int newHeight = screenHeight;
        if (screenAspectRatio <= videoAspectRatio){
            newHeight = (int)(videoHeight * ((float) screenWidth / (float)videoWidth));
        }
        return newHeight;
    }

    /**
     * Only for extensions Android can play and while the internet is available, it switches to the
     * content URL and rebuilds the player; returning false lets normal error handling continue.
     */
    protected boolean tryContentUriStream(){
        String request = BoxPreviewUtils.getExtension(getBoxFile());
        if(MimeTypeHelper.isAndroidPlayableVideo(request) && BoxPreviewUtils.isInternetAvailable(getActivity())) {
            useContentUri = true;
            mPlayer = null;
            initPlayer();
            return true;
        }
        return false;
    }

    private void setPreviewImageVisible(boolean visible){
        // previewImage is null after onDestroyView, making this a no-op then; the load button
        // always follows the thumbnail's visibility.
        if (this.previewImage != null) {
            this.previewImage.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.loadVideoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
