/*
 * Runs the audio preview on top of the media preview base. One persistent media controller is
 * bound to each audio fragment as it loads, and play or pause carries over between tracks. A
 * tracklist fragment can be laid over the preview from the playlist menu item. The
 * mTracklistShowing flag guards each use of mTracklistFragment, and it is saved in
 * saveInstanceState with mIsPlaying and mIsFirstPlay and read back in the constructor. Play and
 * pause changes and visible-page changes are mirrored into the open tracklist so it shows the
 * current track and state.
 */
package com.box.androidsdk.preview.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.box.androidsdk.preview.BoxPreviewActivity;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.fragments.BoxPreviewAudioFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewTracklistFragment;
import com.box.androidsdk.preview.player.BoxMediaControllerView;
import com.box.androidsdk.preview.player.BoxMediaControls;

public class BoxPreviewActivityAudioImpl extends BoxPreviewActivityMediaImpl implements BoxPreviewTracklistFragment.Listener {

    // Saved instance keys
    protected static String EXTRA_IS_TRACKLIST_SHOWING = "extraIsTracklistShowing";
    protected static String EXTRA_IS_PLAYING = "extraIsPlaying";
    protected static String EXTRA_IS_FIRST_PLAY = "extraIsFirstPlay";

    //Fragment tags
    protected final static String TRACKLIST_FRAG_TAG = "tracklistTag";

    // Util
    protected boolean mTracklistShowing;
    protected boolean mIsFirstPlay = true;

    protected BoxPreviewTracklistFragment mTracklistFragment;

    public BoxPreviewActivityAudioImpl(AppCompatActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
        // On recreation the three flags come back under the keys written by saveInstanceState.
        // With no bundle, mIsFirstPlay keeps its default of true.
        if (savedInstanceState != null) {
            mTracklistShowing = savedInstanceState.getBoolean(EXTRA_IS_TRACKLIST_SHOWING);
            mIsPlaying = savedInstanceState.getBoolean(EXTRA_IS_PLAYING);
            mIsFirstPlay = savedInstanceState.getBoolean(EXTRA_IS_FIRST_PLAY);

            if (mTracklistShowing) {
                // The fragment manager restores the overlay under its tag, so it is looked up here
                // rather than rebuilt. If it is gone, the flag is cleared so later code never
                // calls into a null fragment.
                mTracklistFragment = (BoxPreviewTracklistFragment) this.activity.getSupportFragmentManager().findFragmentByTag(TRACKLIST_FRAG_TAG);
                if (mTracklistFragment == null) {
                    mTracklistShowing = false;
                } else {
                    // A restored instance has lost its pager and listener, so both are reattached
                    // before it can drive track changes or report selections.
                    mTracklistFragment.setController(mBoxViewPager);
                    mTracklistFragment.setListener(this);

                    if (mIsPlaying) {
                        mTracklistFragment.play();
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // The controller is anchored to the root view and shown at once. It is disabled here and
        // again in onFragmentUnloaded; onFragmentLoaded later hands it an audio fragment's
        // controls.
        mMediaController = this.getMediaControls();
        mMediaController.setAnchorView(mRoot);
        mMediaController.setEnabled(false);
        mMediaController.show(0);
    }

    @Override
    public void onFragmentLoaded(BoxPreviewFragment fragment) {
        super.onFragmentLoaded(fragment);

        if (fragment instanceof BoxPreviewAudioFragment) {
            BoxPreviewAudioFragment audioFragment = (BoxPreviewAudioFragment) fragment;

            boolean pausedStatePlay; // Playing state handed to the media controller
            // The first audio fragment to load always gets a playing state of true and clears the
            // flag. Later loads carry the current state over: if track 2 is paused and the user
            // swipes to track 3, the controller's player reports false, so track 3 is handed
            // false. If the controller has no player yet, the new fragment's own controls decide.
            if (mIsFirstPlay) {
                pausedStatePlay = true;
                mIsFirstPlay = false;
            } else {
                BoxMediaControls mediaPlayer = mMediaController.getPlayer();
                if (mediaPlayer != null) {
                    pausedStatePlay = mediaPlayer.isPlaying();
                    mMediaController.updatePausePlay();
                } else {
                    pausedStatePlay = audioFragment.getMediaControls().isPlaying();
                }
            }

            BoxMediaControls fragMediaController = audioFragment.getMediaControls();
            this.initMediaController(mMediaController, fragMediaController, pausedStatePlay);
        }
    }

    @Override
    public void onFragmentUnloaded(BoxPreviewFragment fragment) {
        super.onFragmentUnloaded(fragment);
        mMediaController.setEnabled(false);
    }

    @Override
    public void onMediaStateChanged(BoxMediaControls.BoxMediaState state) {
        // Play and pause are mirrored into the tracklist only while it is showing. Every state,
        // including ones not listed here, is then passed to the base class.
        switch (state) {
            case STATE_PLAYING:
                if (mTracklistShowing) {
                    mTracklistFragment.play();
                }
                break;
            case STATE_PAUSED:
                if (mTracklistShowing) {
                    mTracklistFragment.pause();
                }
                break;
        }
        super.onMediaStateChanged(state);
    }

    @Override
    protected BoxMediaControllerView getMediaControls() {
        return new BoxMediaControllerView(activity) {
            @Override
            public void show() {
                // Keep the controller visible without a timeout.
                show(0);
            }
        };
    }

    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu(menu);

        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.box_previewsdk_audio_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the pager exists, no item is handled here, not even ones the base class would
        // take.
        if (mBoxViewPager == null) {
            return false;
        }

        // The playlist item toggles the overlay: it hides the tracklist when it is showing, and
        // otherwise applyDarkTheme adds it.
        if (item.getItemId() == R.id.box_previewsdk_menu_playlist) {
            if (mTracklistShowing) {
                hideTracklist();
            } else {
                applyDarkTheme();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onFragmentVisible(BoxPreviewFragment fragment) {
        super.onFragmentVisible(fragment);
        setNextPrevListeners();

        // The open tracklist gets the visible page's position as its equalizer position, and it
        // restarts playback display if audio is playing.
        if (mTracklistShowing) {
            mTracklistFragment.setEqualizerPosition(fragment.getPosition());
            if (mIsPlaying) {
                mTracklistFragment.play();
            }
        }
    }

    /**
     * Helper method to show the tracklist
     */
    private void applyDarkTheme() {
        // The tracklist receives the full item list, the current page index and the play state
        // through its arguments.
        mTracklistFragment = new BoxPreviewTracklistFragment();
        Bundle args = new Bundle();
        args.putSerializable(BoxPreviewActivity.EXTRA_LIST_ITEMS, mBoxViewPager.getItems());
        args.putInt("extraPosition", mBoxViewPager.getCurrentItem());
        args.putBoolean(EXTRA_IS_PLAYING, mIsPlaying);

        mTracklistFragment.setArguments(args);
        mTracklistFragment.setListener(this);
        mTracklistFragment.setController(mBoxViewPager);


        // Adding the fragment with addToBackStack lets hideTracklist, and the back button, remove
        // the overlay with a single popBackStack.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.box_previewsdk_overlay_container, mTracklistFragment, TRACKLIST_FRAG_TAG)
                .addToBackStack(null)
                .commit();
        mTracklistShowing = true;
    }

    /**
     * Helper method to hide the tracklist
     */
    private void hideTracklist() {
        // Popping only while the tracklist is showing keeps a repeated call from popping an
        // unrelated back stack entry. The flag is cleared either way.
        if (mTracklistShowing) {
            activity.getSupportFragmentManager().popBackStack();
        }
        mTracklistShowing = false;
    }

    @Override
    public boolean supportsImmersiveMode() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Tracklist Listener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onTrackSelected(int position) {
        // A position outside the item list leaves the page unchanged, but the tracklist is still
        // closed.
        if (position >= 0 && position < items.size()) {
            mBoxViewPager.setCurrentItem(position);
        }
        hideTracklist();
    }

    @Override
    public void onTrackListOpened() {
        Drawable playlist = ContextCompat.getDrawable(activity, R.drawable.ic_box_previewsdk_queue_music_white_24dp);
        playlist.setColorFilter(activity.getResources().getColor(R.color.box_previewsdk_accent), PorterDuff.Mode.SRC_IN);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onTrackListClosed() {
        Drawable playlist = ContextCompat.getDrawable(activity, R.drawable.ic_box_previewsdk_queue_music_white_24dp);
        playlist.clearColorFilter();
        activity.invalidateOptionsMenu();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void saveInstanceState(Bundle bundle) {
        super.saveInstanceState(bundle);
        // These are the keys the constructor reads back, so a rotation keeps the overlay, the play
        // state and the first-play handling.
        bundle.putBoolean(EXTRA_IS_TRACKLIST_SHOWING, mTracklistShowing);
        bundle.putBoolean(EXTRA_IS_PLAYING, mIsPlaying);
        bundle.putBoolean(EXTRA_IS_FIRST_PLAY, mIsFirstPlay);
    }
}
