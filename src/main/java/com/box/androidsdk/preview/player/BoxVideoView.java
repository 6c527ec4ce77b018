package com.box.androidsdk.preview.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.box.androidsdk.content.models.BoxSession;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Framework {@link VideoView} based player, used below API 16 where {@link BoxPlayer} cannot
 * draw on a TextureView. It streams with the session's credentials and reports the same media
 * states as {@link BoxPlayer}.
 */
public class BoxVideoView extends VideoView implements BoxMediaControls, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Copy-on-write lets a listener be added while a state is being delivered; each delivery loops
     * over a snapshot taken when it starts.
     */
    private final CopyOnWriteArrayList<MediaListener> mMediaListeners = new CopyOnWriteArrayList<MediaListener>();
    private BoxPlayer.Listener mVideoListener;

    public BoxVideoView(Context context) {
        super(context);
        // The view handles its own player callbacks. Replacing any of these listeners from outside
        // stops the matching state reports.
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setVideoListener(BoxPlayer.Listener listener) {
        mVideoListener = listener;
    }

    /**
     * Starts preparing the media at uri, read with the session's credentials.
     */
    public void setBoxVideURI(Uri uri, BoxSession session) {
        // PREPARING is sent before the URI is handed over, so listeners always see it ahead of
        // READY.
        notifyMediaState(BoxMediaState.STATE_PREPARING);
        setVideoURI(uri, BoxHttpDataSource.getAuthHeaders(session));
    }

    @Override
    public void addMediaListener(MediaListener listener) {
        mMediaListeners.add(listener);
    }

    @Override
    public void start() {
        super.start();
        notifyMediaState(BoxMediaState.STATE_PLAYING);
    }

    @Override
    public void pause() {
        super.pause();
        notifyMediaState(BoxMediaState.STATE_PAUSED);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The size listener can only be attached here, because this callback is where the
        // MediaPlayer instance is available.
        mp.setOnVideoSizeChangedListener(this);
        notifyMediaState(BoxMediaState.STATE_READY);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mVideoListener != null) {
            mVideoListener.onVideoSizeChanged(width, height, 1f);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyMediaState(BoxMediaState.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mVideoListener != null) {
            // An error reaches only the video listener. Media listeners get no state change for
            // it.
            mVideoListener.onErrorOccurred(new IOException("Media player error " + what + ", " + extra));
        }
        // Handled here, so the framework shows no dialog of its own.
        return true;
    }

    private void notifyMediaState(BoxMediaState state) {
        // States are delivered on the calling thread, in the order the listeners were added.
        for (MediaListener listener : mMediaListeners) {
            listener.onMediaStateChanged(state);
        }
    }
}
