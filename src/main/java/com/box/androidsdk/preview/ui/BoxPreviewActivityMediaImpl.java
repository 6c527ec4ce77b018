/*
 * Adds media playback on top of the base preview logic. It registers as the pager's media listener
 * and keeps the controller view and controls of the media fragment currently in use. It turns
 * media state changes into controller updates and releases the player when a media fragment is
 * unloaded. Subclasses supply the controller view through getMediaControls and call
 * initMediaController once a media fragment has loaded.
 */
package com.box.androidsdk.preview.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.box.androidsdk.preview.fragments.BoxPreviewFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewMediaFragment;
import com.box.androidsdk.preview.player.BoxMediaControllerView;
import com.box.androidsdk.preview.player.BoxMediaControls;

public abstract class BoxPreviewActivityMediaImpl extends BoxPreviewActivityImpl implements BoxMediaControls.MediaListener
{
    /**
     * Follows the last PLAYING or PAUSED state reported.
     */
    protected boolean mIsPlaying = false;
    /**
     * This field and mMediaControls are set only by initMediaController and stay null until a
     * media fragment is loaded, so the callbacks check for null.
     */
    protected BoxMediaControllerView mMediaController;
    protected BoxMediaControls mMediaControls;

    public BoxPreviewActivityMediaImpl(AppCompatActivity activity, Bundle savedInstanceState)
    {
        super(activity, savedInstanceState);
    }

    @Override
    protected void initViewPager() {
        super.initViewPager();
        // Media state events from the pager's fragments now reach onMediaStateChanged.
        mBoxViewPager.setMediaListener(this);
    }

    protected abstract BoxMediaControllerView getMediaControls();

    protected void initMediaController( BoxMediaControllerView mediaController, BoxMediaControls mediaControls, boolean screenOn )
    {
        mMediaController = mediaController;
        mMediaControls = mediaControls;

        // The view is linked to the controls before playback starts or the controls are shown.
        mMediaController.setMediaController(mMediaControls);
        if( screenOn )
            mMediaControls.start();
        mMediaController.setEnabled(true);
        mMediaController.show();
    }

    protected void setNextPrevListeners()
    {
        int current = mBoxViewPager.getCurrentItem();
        int next = current + 1;
        int prev = current - 1;

        View.OnClickListener nextListener = null;
        View.OnClickListener prevListener = null;

        // A listener is made only when the adjacent index exists. For example, at position 0 of 3
        // items next is 1 and gets a listener, while prev is -1 and stays null.
        if( next >= 0 && next < mBoxViewPager.getItems().size() )
        {
            nextListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBoxViewPager.setCurrentItem(next);
                }
            };
        }

        if( prev >= 0 && prev < mBoxViewPager.getItems().size() )
        {
            prevListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBoxViewPager.setCurrentItem(prev);
                }
            };
        }

        // The next listener is passed first and the previous one second.
        mMediaController.setPrevNextListeners(nextListener,prevListener);
    }

    @Override
    public void onMediaStateChanged(BoxMediaControls.BoxMediaState state)
    {
        // Events that arrive before any controller is initialized are ignored.
        if (mMediaController == null)
        {
            return;
        }

        switch (state)
        {
            case STATE_READY:
                mMediaController.setProgress();
                break;
            case STATE_ENDED:
                // At the end playback rewinds to the start and pauses, and the controls are shown
                // so it can be replayed.
                mMediaControls.seekTo(0);
                mMediaControls.pause();
                mMediaController.show(0);
                break;
            case STATE_PLAYING:
                mIsPlaying = true;
                mMediaController.updatePausePlay();
                mMediaController.show();
                break;
            case STATE_PAUSED:
                mIsPlaying = false;
                mMediaController.updatePausePlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentUnloaded(BoxPreviewFragment currentFragment)
    {
        // Rewinds the controls, if any, before releasing the player. The base method is not
        // called; it does nothing here.
        if (currentFragment instanceof BoxPreviewMediaFragment)
        {
            BoxPreviewMediaFragment mediaFragment = (BoxPreviewMediaFragment) currentFragment;
            BoxMediaControls controls = mediaFragment.getMediaControls();
            if (controls != null)
            {
                controls.seekTo(0);
            }
            mediaFragment.releasePlayer();
        }
    }
}
