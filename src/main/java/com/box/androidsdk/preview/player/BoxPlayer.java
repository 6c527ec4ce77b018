package com.box.androidsdk.preview.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.box.androidsdk.content.models.BoxSession;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExoPlayer v1 based player. The renderer builder given to it builds the renderers for the uri
 * and prepares the player with them; this class keeps the surface the video renderer draws on and
 * turns the player's states into {@link BoxMediaControls.BoxMediaState}s for its media listeners.
 * It is the listener that the builders hand to the renderers and sources they build.
 */
public class BoxPlayer implements BoxMediaControls, ExoPlayer.Listener, BandwidthMeter.EventListener,
        StreamingDrmSessionManager.EventListener, DashChunkSource.EventListener, ChunkSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener, TextRenderer {

    /**
     * Told of the video size and of errors, on the main thread.
     */
    public interface Listener {
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onErrorOccurred(Exception e);
    }

    private final ExoPlayer mPlayer;
    private final RendererBuilder mRendererBuilder;
    private final Listener mListener;
    private final Handler mMainHandler;
    /**
     * Listeners can be added during a notification without breaking the loop, which walks a
     * snapshot.
     */
    private final CopyOnWriteArrayList<MediaListener> mMediaListeners = new CopyOnWriteArrayList<MediaListener>();
    private Surface mSurface;
    private int mLastPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean mLastPlayWhenReady;

    public BoxPlayer(BoxSession session, RendererBuilder rendererBuilder, Uri uri, Listener listener) {
        mMainHandler = new Handler(Looper.getMainLooper());
        // One renderer slot per type, indexed by the RendererBuilder type constants.
        mPlayer = ExoPlayer.Factory.newInstance(RendererBuilder.RENDERER_TYPE_COUNT);
        // The listener is added before any build, so the first preparing state is heard.
        mPlayer.addListener(this);
        // Both fields are set before the build, because the builder may call back into
        // updateSurface or onRenderersError at once, and those read them.
        mRendererBuilder = rendererBuilder;
        mListener = listener;
        // The builder prepares the player, at once or once its manifest has loaded.
        mRendererBuilder.buildRenderers(this, uri);
    }

    /**
     * @return the underlying player, which the renderer builders prepare.
     */
    public ExoPlayer get() {
        return mPlayer;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Looper getPlaybackLooper() {
        return mPlayer.getPlaybackLooper();
    }

    /**
     * Sets the surface the video is drawn on; null clears it.
     *
     * @param blockForSurfacePush true to wait until the video renderer has it, as needed when the
     *                            surface is being destroyed.
     */
    public void setSurface(Surface surface, boolean blockForSurfacePush) {
        // The surface is kept so a later updateSurface can hand it to a renderer built after this
        // call.
        mSurface = surface;
        pushSurface(blockForSurfacePush);
    }

    /**
     * Hands the surface to the video renderer; called by builders once they have built it.
     */
    public void updateSurface() {
        pushSurface(false);
    }

    /**
     * Called by the builders when the renderers could not be built.
     */
    public void onRenderersError(Exception e) {
        if (mListener != null) {
            mListener.onErrorOccurred(e);
        }
    }

    public void release() {
        // A DASH builder may still be loading its manifest, so it is cancelled before the player
        // goes.
        if (mRendererBuilder instanceof DashRendererBuilder) {
            ((DashRendererBuilder) mRendererBuilder).cancel();
        }
        mSurface = null;
        mPlayer.release();
    }

    private void pushSurface(boolean blockForSurfacePush) {
        TrackRenderer videoRenderer = mRendererBuilder.getRenderers()[RendererBuilder.TYPE_VIDEO];
        if (blockForSurfacePush) {
            mPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        } else {
            mPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        }
    }

    @Override
    public void start() {
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        // Play-when-ready stays true after the end. Without the ended check, the controls would
        // show pause and keep polling at the end.
        return mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED;
    }

    @Override
    public void seekTo(int position) {
        mPlayer.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        return (int) mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        long duration = mPlayer.getDuration();
        // The unknown-time constant becomes the -1 that BoxMediaControls promises.
        return duration == ExoPlayer.UNKNOWN_TIME ? -1 : (int) duration;
    }

    @Override
    public void addMediaListener(MediaListener listener) {
        mMediaListeners.add(listener);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The last state is updated first, so a listener that pauses or seeks sees it current.
        int lastPlaybackState = mLastPlaybackState;
        boolean lastPlayWhenReady = mLastPlayWhenReady;
        mLastPlaybackState = playbackState;
        mLastPlayWhenReady = playWhenReady;
        switch (playbackState) {
            case ExoPlayer.STATE_PREPARING:
                // Repeated callbacks in the same state notify nothing, so each state is reported
                // once per entry.
                if (lastPlaybackState != ExoPlayer.STATE_PREPARING) {
                    notifyMediaState(BoxMediaState.STATE_PREPARING);
                }
                break;
            case ExoPlayer.STATE_READY:
                if (lastPlaybackState != ExoPlayer.STATE_READY) {
                    notifyMediaState(BoxMediaState.STATE_READY);
                    // Entering READY while playback is wanted reports READY, then PLAYING, in that
                    // order.
                    if (playWhenReady) {
                        notifyMediaState(BoxMediaState.STATE_PLAYING);
                    }
                } else if (playWhenReady != lastPlayWhenReady) {
                    notifyMediaState(playWhenReady ? BoxMediaState.STATE_PLAYING : BoxMediaState.STATE_PAUSED);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                if (lastPlaybackState != ExoPlayer.STATE_ENDED) {
                    notifyMediaState(BoxMediaState.STATE_ENDED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors go to the Listener only, and media listeners hear no state for them.
        if (mListener != null) {
            mListener.onErrorOccurred(error);
        }
    }

    private void notifyMediaState(BoxMediaState state) {
        for (MediaListener listener : mMediaListeners) {
            listener.onMediaStateChanged(state);
        }
    }
}
