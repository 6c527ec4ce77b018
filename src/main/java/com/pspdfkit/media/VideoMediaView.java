package com.pspdfkit.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pspdfkit.media.playback.PlaybackOptions;

/**
 * Plays the video of a media link, with playback controls, from its start time and at once when
 * the link asks for autoplay.
 */
public class VideoMediaView extends VideoView {

    private MediaViewListener mediaViewListener;

    public VideoMediaView(@NonNull Context context) {
        super(context);
    }

    public void setMediaViewListener(@NonNull MediaViewListener mediaViewListener) {
        this.mediaViewListener = mediaViewListener;
    }

    /** Prepares the video at the location; a video that cannot be played dismisses the view. */
    public void setContent(@NonNull String content, @NonNull final PlaybackOptions options) {
        // listener: set it before this call; both callbacks use it without a null check.
        setMediaController(new MediaController(getContext()));
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Called once the video is prepared, before seeking and before playback starts.
                mediaViewListener.hideProgress();
                // Seconds to milliseconds: start=30 seeks to 30000 ms.
                seekTo(options.startTime * 1000);
                if (options.autoPlay) {
                    start();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mediaViewListener.dismiss();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        // The listeners are in place before the Uri is set, so preparation cannot finish
        // unobserved.
        setVideoURI(Uri.parse(content));
    }
}
