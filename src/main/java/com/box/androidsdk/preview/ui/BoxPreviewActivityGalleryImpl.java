/*
 * Adds a gallery mode and fading video controls to the media preview screen. initViewPager
 * registers this object as the pager's page listener, so any scroll pauses playback. When a video
 * fragment loads, onFragmentLoaded attaches a controller view to that fragment's video container
 * and hands it to initMediaController; unloading removes that view again. The grid menu item puts
 * a BoxPreviewGridFragment over the pager on the back stack, and selecting an image or the image
 * menu item pops it. mGridViewShowing records whether the grid is open: it picks the visible menu
 * items, blocks tap toggling and is saved to and restored from the instance bundle.
 */
package com.box.androidsdk.preview.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewGridFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewVideoFragment;
import com.box.androidsdk.preview.player.BoxMediaControllerView;
import com.box.androidsdk.preview.player.BoxMediaControls;

public class BoxPreviewActivityGalleryImpl extends BoxPreviewActivityMediaImpl implements ViewPager.OnPageChangeListener,
        BoxPreviewGridFragment.GridListener
{

    /**
     * True while the grid overlay is open. It decides which of the grid and image menu items is
     * visible, and onFragmentTapped ignores taps while it is set.
     */
    protected boolean mGridViewShowing;
    /**
     * Bundle key that saveInstanceState writes and the constructor reads back.
     */
    protected static String EXTRA_IS_GRIDVIEW_SHOWING = "extraIsGridViewShowing";

    public BoxPreviewActivityGalleryImpl(AppCompatActivity activity, Bundle savedInstanceState)
    {
        super(activity, savedInstanceState);
        // On recreation the fragment manager can restore the grid under the class-name tag that
        // showGridView gives it. The restored instance is linked to this object here, as
        // showGridView does for new ones, so that image selection and close callbacks reach it.
        if (savedInstanceState != null)
        {
            mGridViewShowing = savedInstanceState.getBoolean(EXTRA_IS_GRIDVIEW_SHOWING);

            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag(BoxPreviewGridFragment.class.getName());

            if (fragment instanceof BoxPreviewGridFragment)
            {
                ((BoxPreviewGridFragment) fragment).setListener(this);
            }
        }
    }


    @Override
    protected BoxMediaControllerView getMediaControls()
    {
        // The returned controller fades its controls in and out over 240 ms together with the
        // toolbar, and a tap anywhere over the video shows or hides them.
        return new BoxMediaControllerView(activity){
            private static final int ANIMATION_DURATION_MS = 240;
            Animation showAnimation;
            Animation hideAnimation;

            @Override
            protected View makeControllerView()
            {
                // The inflated controller layout is wrapped in a full-size FrameLayout so that
                // touches anywhere over the video reach onTouchEvent, not just touches on the
                // controls.
                LayoutInflater inflate = (LayoutInflater)
                        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                FrameLayout frameLayout = new FrameLayout(mContext)
                {
                    @Override
                    public boolean onTouchEvent(MotionEvent event)
                    {
                        // Hides only when the controls are showing and media is playing. Otherwise
                        // it shows them, and while paused show() below takes the show(0) path, so
                        // a paused video keeps its controls up.
                        if (mMediaControls != null)
                        {
                            if( mShowing && mMediaControls.isPlaying())
                            {
                                hide();
                            }else
                            {
                                show();
                            }
                        }

                        return super.onTouchEvent(event);
                    }
                };

                FrameLayout.LayoutParams touchLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

                frameLayout.setLayoutParams(touchLayoutParams);

                // Inflated with no parent and added to the wrapper on the next line, so mRoot is
                // the part that fades while the wrapper stays attached.
                mRoot = inflate.inflate(R.layout.box_previewsdk_video_media_controller, null);

                frameLayout.addView(mRoot);

                mPauseButton = (ImageButton) mRoot.findViewById(R.id.box_previewsdk_play);

                mProgress = (SeekBar) mRoot.findViewById(R.id.mediacontroller_progress);
                mEndTime = (TextView) mRoot.findViewById(R.id.time);
                mCurrentTime = (TextView) mRoot.findViewById(R.id.time_current);

                // Must run after mRoot is assigned, because both animation end listeners change
                // mRoot's visibility.
                initAnimations();

                return frameLayout;
            }

            @Override
            public void setAnchorView(ViewGroup view)
            {
                // After the base class anchors the view, the controller adds itself to the anchor,
                // filling it and aligned to the bottom.
                super.setAnchorView(view);

                FrameLayout.LayoutParams frameParams = new android.widget.FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.BOTTOM
                );

                mAnchor.addView(this, frameParams);
            }

            @Override
            protected void addControlsToView()
            {
                // Made visible before the fade starts so the fade is drawn, and the toolbar slides
                // in at the same time so the two appear together.
                mRoot.setVisibility(View.VISIBLE);
                mRoot.startAnimation(showAnimation);
                BoxPreviewActivityGalleryImpl.this.showAndAnimateToolbar();
            }

            @Override
            protected void removeControlsFromView()
            {
                // Visibility is not changed here. hideAnimation's end listener sets GONE, so the
                // fade-out stays visible until it finishes, and the toolbar slides away at the
                // same moment.
                mRoot.startAnimation(hideAnimation);
                BoxPreviewActivityGalleryImpl.this.hideAndAnimateToolbar();
            }

            @Override
            public void show()
            {
                // While paused the controls are shown through show(0); while playing the base
                // show() is used.
                if( !mMediaControls.isPlaying())
                {
                    show(0);
                }else
                {
                    super.show();
                }
            }

            private void initAnimations()
            {
                showAnimation = new AlphaAnimation(0.0f, 1.0f);
                showAnimation.setDuration(ANIMATION_DURATION_MS);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is made visible before the fade starts so the fade is drawn;
                        // it stays visible once the fade ends.
                        mRoot.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Fades from fully opaque to transparent over the same 240 ms as the show fade.
                hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                hideAnimation.setDuration(ANIMATION_DURATION_MS);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Set to GONE after the fade so the hidden controls stop drawing and
                        // taking touches.
                        mRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        };
    }

    @Override
    protected void initViewPager()
    {
        super.initViewPager();
        // Registering here ties page scrolling to onPageScrolled, which pauses media and brings
        // back the controls and toolbar.
        mBoxViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onFragmentLoaded(BoxPreviewFragment currentFragment)
    {
        super.onFragmentLoaded(currentFragment);

        if (currentFragment instanceof BoxPreviewVideoFragment)
        {
            BoxPreviewVideoFragment videoFragment = ((BoxPreviewVideoFragment) currentFragment);
            // A video fragment without media controls gets no controller view.
            if( videoFragment.getMediaControls() == null )
            {
                return;
            }
            View fragmentRoot = currentFragment.getView();

            ViewGroup videoContainer = (ViewGroup) fragmentRoot.findViewById(R.id.box_previewsdk_video_container);

            BoxMediaControllerView mediaControllerView;

            // If the container already holds a view with the controller id, that view is reused,
            // so a second controller is never stacked. Otherwise a new one is built and anchored
            // into the container.
            View controllerContainer = videoContainer.findViewById(R.id.box_previewsdk_media_controller);

            if( controllerContainer == null )
            {
                mediaControllerView = getMediaControls();
                mediaControllerView.setAnchorView(videoContainer);
            }else
            {
                mediaControllerView = (BoxMediaControllerView) controllerContainer;
            }

            // Passed as screenOn: initMediaController calls start() only when the media was
            // already playing, so a paused video stays paused.
            boolean screenOn = videoFragment.getMediaControls().isPlaying();
            BoxMediaControls mediaControls = videoFragment.getMediaControls();
            initMediaController(mediaControllerView, mediaControls, screenOn);
        }
    }

    @Override
    public void onFragmentUnloaded(BoxPreviewFragment currentFragment)
    {
        // The base class rewinds and releases the player. Removing the controller here means the
        // next load of this fragment finds no controller and builds a new one.
        super.onFragmentUnloaded(currentFragment);

        if (currentFragment instanceof BoxPreviewVideoFragment)
        {
            BoxPreviewVideoFragment videoFragment = ((BoxPreviewVideoFragment) currentFragment);
            View fragmentRoot = currentFragment.getView();

            View videoContainer = fragmentRoot.findViewById(R.id.box_previewsdk_video_container);
            View mediaController = fragmentRoot.findViewById(R.id.box_previewsdk_media_controller);

            // If either view is missing there is nothing to detach.
            if( videoContainer == null || mediaController == null )
            {
                return;
            }
            BoxMediaControllerView mediaControllerView = (BoxMediaControllerView) mediaController;

            ViewGroup vc = (ViewGroup) videoContainer;

            vc.removeView(mediaControllerView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any callback with a nonzero offset pauses playback. Controls and toolbar are shown on
        // every callback, including zero-offset ones, as long as media controls exist.
        if( mMediaControls != null )
        {
            if (positionOffset != 0 && positionOffsetPixels != 0)
            {
                mMediaControls.pause();
            }
            mMediaController.show();
            showAndAnimateToolbar();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onMediaStateChanged(BoxMediaControls.BoxMediaState state) {
        // The screen is kept on only while playing and released on pause. Other states leave the
        // flag as it is, and the base class then updates the controller.
        switch (state) {
            case STATE_PLAYING:
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case STATE_PAUSED:
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
        super.onMediaStateChanged(state);
    }

    @Override
    public void onImageSelected(int position)
    {
        // An out-of-range position leaves the pager unchanged, but the grid is still popped.
        // Passing false jumps to the page without the smooth scroll.
        if( position >= 0 && position < items.size() )
        {
            mBoxViewPager.setCurrentItem(position, false);
        }
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onGridViewClosed() {

        // Clears the flag, pauses playing media and refreshes the menu through setGridViewShowing.
        setGridViewShowing(false);
    }

    @Override
    public void saveInstanceState(Bundle bundle)
    {
        super.saveInstanceState(bundle);

        bundle.putBoolean(EXTRA_IS_GRIDVIEW_SHOWING, mGridViewShowing);
    }

    @Override
    public void onFragmentTapped()
    {
        // While the grid covers the pager, taps do not toggle the toolbar.
        if( !mGridViewShowing )
        {
            super.onFragmentTapped();
        }
    }

    private void showGridView()
    {
        FragmentManager fm = activity.getSupportFragmentManager();

        // The grid gets the pager's items and current position, so it can open on the item being
        // viewed.
        BoxPreviewGridFragment boxPreviewGridFragment = BoxPreviewGridFragment.createInstance(getPreviewController(), mBoxViewPager.getItems(), mBoxViewPager.getCurrentItem());

        boxPreviewGridFragment.setListener(this);

        // The grid replaces whatever is in the overlay container, under the class-name tag the
        // constructor looks up. It goes on the back stack so that back or popBackStack removes it,
        // and it fades on both entry and pop.
        fm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).addToBackStack(null).
                replace(R.id.box_previewsdk_overlay_container, boxPreviewGridFragment, BoxPreviewGridFragment.class.getName()).commit();
    }

    private void setGridViewShowing(boolean showing)
    {
        // Any change of grid state pauses media that is playing.
        if( mMediaControls != null && mMediaControls.isPlaying())
        {
            mMediaControls.pause();
        }

        mGridViewShowing = showing;
        // Makes the menu be prepared again, so onPrepareOptionsMenu swaps the grid and image items
        // to match the new flag.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void inflateMenu(Menu menu)
    {
        // Exactly one of the two items is visible: grid while viewing pages, image while the grid
        // is open.
        super.inflateMenu(menu);
        activity.getMenuInflater().inflate(R.menu.box_previewsdk_image_menu, menu);
        menu.findItem(R.id.box_previewsdk_menu_grid).setVisible(!mGridViewShowing);
        menu.findItem(R.id.box_previewsdk_menu_image).setVisible(mGridViewShowing);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // In grid mode the title set by the base class is cleared and every item except image is
        // hidden. Otherwise only the two gallery items are set and the rest keep their state.
        if( mGridViewShowing )
        {
            mToolbar.setTitle("");
            for (int i=0;i<menu.size();i++)
            {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setVisible(menuItem.getItemId() == R.id.box_previewsdk_menu_image);
            }
        }else
        {
            menu.findItem(R.id.box_previewsdk_menu_grid).setVisible(true);
            menu.findItem(R.id.box_previewsdk_menu_image).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean canChangeMenuItemVisibility()
    {
        // Menu visibility may be changed from outside only while the grid is closed.
        return !mGridViewShowing;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Before the pager exists no item is handled.
        if (mBoxViewPager == null)
        {
            return false;
        }

        int id = item.getItemId();

        if (id == R.id.box_previewsdk_menu_grid)
        {
            // Opens the grid only if it is closed. Media is paused unconditionally here, before
            // the fragment is added and the flag is set; if the grid is already open, the call
            // falls through to the base class.
            if( !mGridViewShowing)
            {

                if( mMediaControls != null )
                {
                    mMediaControls.pause();
                }
                showGridView();
                setGridViewShowing(true);
                return true;
            }
        }else if( id == R.id.box_previewsdk_menu_image )
        {
            // Clears the flag before popping the grid, so the menu refresh already reflects the
            // pager view.
            if( mGridViewShowing )
            {
                setGridViewShowing(false);

                activity.getSupportFragmentManager().popBackStack();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
