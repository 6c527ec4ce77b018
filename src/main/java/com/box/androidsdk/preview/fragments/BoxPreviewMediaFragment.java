package com.box.androidsdk.preview.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxRequestsPreview;
import com.box.androidsdk.preview.ext.InspectableBoxFutureTask;
import com.box.androidsdk.preview.player.BoxMediaControls;
import com.box.androidsdk.preview.player.BoxPlayer;
import com.box.androidsdk.preview.player.RendererBuilder;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;

import java.util.Collection;
import java.util.concurrent.FutureTask;

/**
 * Media fragment for video or audio.
 */
public abstract class BoxPreviewMediaFragment extends BoxPreviewDefaultFragment implements SurfaceHolder.Callback,
        BoxPlayer.Listener, AudioCapabilitiesReceiver.Listener {
    private static final String TAG = BoxPreviewMediaFragment.class.getName();

    /**
     * Instance state saved
     */
    protected static final String OUT_PLAYER_POSITION = "outPlayerPosition";

    protected BoxMediaControls mPlayer;
    protected View mSurfaceView;
    protected int mPlayerPosition = 0;
    protected AudioCapabilitiesReceiver mAudioReceiver;
    protected AudioCapabilities mAudioCapabilities;
    protected ViewGroup mMediaControlAnchorView;

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the playback position saved in onSaveInstanceState so initPlayer can seek
            // back to it.
            mPlayerPosition = savedInstanceState.getInt(OUT_PLAYER_POSITION);
        }

        mAudioReceiver = new AudioCapabilitiesReceiver(getActivity(), this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mPlayer != null) {
            // Only saved while a player exists; otherwise a restore reads the default of 0.
            outState.putInt(OUT_PLAYER_POSITION, mPlayer.getCurrentPosition());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreviewController(BoxPreviewFragment.BoxPreviewController controller) {
        super.setPreviewController(controller);

        // update ui on initialization
        updateLoadingStatus();
    }

    @Override
    protected void onBoxRequestSuccess(final BoxResponse response) {
        if (response.getRequest() instanceof BoxRequestsPreview.PollForConversionReady) {
            // Releasing and clearing the player first lets a player be built for the converted
            // media instead of the old one.
            if (mPlayer instanceof BoxPlayer) {
                ((BoxPlayer) mPlayer).release();
            }
            mPlayer = null;
            initPlayer();
        }
    }

    @Override
    protected void onBoxRequestError(final BoxResponse response) {
        String errorMessage = getActivity().getResources().getString(R.string.preview_unavailable);

        if (response.getRequest() instanceof BoxRequestsPreview.PollForConversionReady) {
            if (response.getException() instanceof BoxException.MaxAttemptsExceeded) {
                // Running out of polling attempts gets a message saying the preview is taking too
                // long; every other polling failure gets the generic one.
                errorMessage = getActivity().getResources().getString(R.string.box_previewsdk_preview_taking_too_long_to_generate);
            }

            showUnavailable(errorMessage);
        } else {
            super.onBoxRequestError(response);
        }
    }

    @Override
    public void onTaskCompleted(FutureTask task, Collection<FutureTask> tasks, PreviewStorage storage) {
        super.onTaskCompleted(task, tasks, storage);
        updateLoadingStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so capability updates come only while
        // the fragment is resumed.
        mAudioReceiver.register();
    }

    @Override
    public void onPause() {
        mAudioReceiver.unregister();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clear references to views passed into the player
        mSurfaceView = null;
        // The player may outlive the view, so these references are dropped to avoid holding
        // destroyed views.
        mMediaControlAnchorView = null;
    }

    /**
     * Called when the audio capabilities of the device have changed.
     *
     * @param audioCapabilities The new audio capabilities for the device.
     */
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (mAudioCapabilities == null || !mAudioCapabilities.equals(audioCapabilities)) {
            mAudioCapabilities = audioCapabilities;
        }

        // Runs on every callback, including the one that reports unchanged capabilities.
        initPlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only a BoxPlayer takes a surface; other BoxMediaControls types are left alone.
        if (mPlayer != null && mPlayer instanceof BoxPlayer) {
            ((BoxPlayer)mPlayer).setSurface(holder.getSurface(), false);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null && mPlayer instanceof BoxPlayer) {
            ((BoxPlayer)mPlayer).setSurface(null, true);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    @Override
    public void onErrorOccurred(Exception e) {
        if (mController != null && mController.getFragmentListener() != null) {
            mController.getFragmentListener().onError(e);
        }
    }

    @Override
    protected void notifyFragmentLoaded() {
        // The fragment is only reported as loaded once a player exists and no error is showing.
        if (mPlayer != null && !mIsErrorShowing) {
            super.notifyFragmentLoaded();
        }
    }

    /**
     * @return for implementers return the uri of the media content they are playing.
     */
    protected Uri getMediaUri() {
        final BoxApiPreview.Extensions extension = getPreviewExtension();
        final String id = getBoxFile().getId();

        // The media URL is built from the file id and the extension the subclass gives.
        return Uri.parse(getPreviewController().getApiPreview().getPreviewUrlNoAccess(id, extension));
    }

    /**
     * @return the renderer builder used for the player.
     */
    protected abstract RendererBuilder getBuilder();

    /**
     * @return return the media preview extension that will be downloaded
     */
    protected abstract BoxApiPreview.Extensions getPreviewExtension();

    @Override
    public <E extends BoxObject> BoxResponse<E> checkTasksBeforeExecute(InspectableBoxFutureTask newTask) {
        BoxResponse response = super.checkTasksBeforeExecute(newTask);

        // Each newly queued task may change whether content is loading, so the progress view is
        // updated here.
        updateLoadingStatus();
        return response;
    }

    /**
     * Based on if any of the tasks in the fragment are still being loaded want to show or hide
     * the progress view of the fragment.
     */
    protected void updateLoadingStatus() {
        if (isContentLoading()) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    /**
     * @return true if the fragment is visible, has a controller and no player has been created yet.
     */
    protected boolean canInitPlayer() {
        return getUserVisibleHint() && mController != null && mPlayer == null;
    }

    /**
     * Attach the media listener and seek the player to the stored position.
     */
    protected void initPlayer() {
        BoxMediaControls.MediaListener mediaListener = mController.getMediaListener();
        if(mediaListener != null && mPlayer != null) {
            mPlayer.addMediaListener(mediaListener);
        }

        // resume at the stored position
        if(mPlayer != null) {
            mPlayer.seekTo(mPlayerPosition);
        }

        notifyFragmentLoaded();
    }

    /**
     * Release the player and reset the stored position.
     */
    public void releasePlayer() {
        // The stored position is reset, so a player created later starts from the beginning.
        mPlayerPosition = 0;
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            if (mPlayer instanceof BoxPlayer) {
                ((BoxPlayer)mPlayer).release();
            }
            mPlayer = null;
        }
    }

    /**
     * @return the player associated with this fragment. May be null if the player was not created yet or
     *         the file requested is not playable.
     */
    public BoxMediaControls getMediaControls() {
        return mPlayer;
    }
}
