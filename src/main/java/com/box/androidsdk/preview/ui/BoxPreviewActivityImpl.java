/*
 * Screen logic shared by all preview types, driven by a hosting AppCompatActivity. The constructor
 * applies the dark theme and looks up the toolbar, root and overlay views; loadContent must come
 * next, storing the controller and items and filling the pager, which then reports fragment events
 * through the BoxPreviewFragment.Listener methods. mInImmersiveMode tracks whether the toolbar is
 * slid away: taps toggle it, fragment scrolls only hide it, and the flag is saved to the bundle
 * and read back in the constructor. Menu, back, pause and lifecycle hooks here are default no-ops
 * or fixed answers that subclasses override.
 */
package com.box.androidsdk.preview.ui;

import android.animation.Animator;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.preview.BoxPreviewViewPager;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.adapters.PreviewFragmentStatePagerAdapter;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;

import java.io.Serializable;

public class BoxPreviewActivityImpl implements BoxPreviewFragment.Listener
{

    private static final String logTag = BoxPreviewActivityImpl.class.getName();
    /**
     * Bundle key for the immersive flag.
     */
    private static final String immersiveStateKey = "BoxPreviewActivityImpl.ImmersiveState";

    protected ViewGroup mRoot;
    protected ViewGroup mToolBarContainer;
    protected Toolbar mToolbar;
    private ViewGroup overlayContainer;
    /**
     * True while the toolbar is hidden. showAndAnimateToolbar and hideAndAnimateToolbar set it,
     * and toggleInteractiveMode reads it to pick the direction.
     */
    protected boolean mInImmersiveMode = false;
    protected BoxPreviewViewPager mBoxViewPager;
    protected PreviewController mPreviewController;

    /**
     * boxFile and items are set by loadContent, menu by inflateMenu, activity by the constructor.
     */
    BoxFile boxFile;
    AppCompatActivity activity;
    BoxIteratorItems items;
    Menu menu;

    public BoxPreviewActivityImpl(AppCompatActivity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
        if (savedInstanceState != null)
        {
            mInImmersiveMode = savedInstanceState.getBoolean(immersiveStateKey, false);
        }
        // The theme is applied before the views are looked up in initView.
        applyDarkTheme();
        initView();
    }

    protected void initView()
    {
        mToolBarContainer = (ViewGroup) activity.findViewById(R.id.box_previewsdk_toolbar_container);
        mToolbar = (Toolbar) activity.findViewById(R.id.box_previewsdk_toolbar);
        mRoot = (ViewGroup) activity.findViewById(R.id.box_previewsdk_root_layout);
        overlayContainer = (ViewGroup) activity.findViewById(R.id.box_previewsdk_overlay_container);
        // Starts with every toolbar menu item enabled, the same state the hide animation restores
        // when it ends.
        setMenuItemsEnabled(true);
    }

    /**
     * The bound requires the controller to be Serializable as well, matching what
     * getPreviewController returns. Call it after the constructor, since initViewPager needs the
     * activity's views.
     */
    public <T extends PreviewController & Serializable> void loadContent(T previewController,
                                                                         BoxFile boxFile,
                                                                         BoxIteratorItems items)
    {
        this.boxFile = boxFile;
        this.mPreviewController = previewController;
        this.items = items;
        initViewPager();
    }

    private void applyDarkTheme()
    {
        activity.setTheme(R.style.box_previewsdk_dark_theme);

        // The status bar color can be set only from Lollipop, and it needs the
        // system-bar-backgrounds flag to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The color comes from the theme's boxStatusBar attribute.
            int[] attrs = {R.attr.boxStatusBar};
            TypedArray typedArray = activity.obtainStyledAttributes(attrs);
            window.setStatusBarColor(
                    typedArray.getColor(0, R.color.box_previewsdk_dark_translucent));
        }
    }

    public void toggleInteractiveMode()
    {
        if (mInImmersiveMode)
        {
            showAndAnimateToolbar();
        }
        else
        {
            hideAndAnimateToolbar();
        }
    }

    public void showAndAnimateToolbar()
    {
        // The layout flags keep content laid out as fullscreen and stable, so it does not jump
        // when the status bar returns. Leaving FULLSCREEN out shows the status bar again.
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        mInImmersiveMode = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Visible again because the Jelly Bean hide path sets the container to GONE at the end
            // of its slide.
            mToolBarContainer.setVisibility(View.VISIBLE);
            mRoot.setSystemUiVisibility(uiOptions);
        }

        mToolBarContainer
                .animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .start();

        setMenuItemsEnabled(true);
    }

    public void hideAndAnimateToolbar()
    {
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The slide distance is toolbar height plus status bar height. For example, a 56 px
        // toolbar and a 24 px status bar give translationY of -80.
        int offset = BoxPreviewUtils.getStatusBarHeight(activity);
        mInImmersiveMode = true;

        // Items are disabled during the slide so they cannot be tapped in motion. The end action
        // or listener enables them again.
        setMenuItemsEnabled(false);

        ViewPropertyAnimator animator = mToolBarContainer.animate();

        // From Jelly Bean the status bar is hidden, the navigation dimmed and the container set to
        // GONE after the slide. Older versions only translate it off screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mRoot.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            animator.withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    mToolBarContainer.setVisibility(View.GONE);
                    setMenuItemsEnabled(true);
                }
            });
        }
        else
        {
            animator.setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    setMenuItemsEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }

        animator.translationY(-mToolbar.getHeight() - offset)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    public void updateTitle(BoxPreviewFragment previewFragment)
    {
        BoxItem boxItem = previewFragment.getBoxFile();
        // The toolbar title follows the file name of the given fragment.
        mToolbar.setTitle(boxItem.getName());
    }

    public void inflateMenu(Menu menu)
    {
        // Only remembers the menu; subclasses inflate their own items after calling this.
        this.menu = menu;
    }

    protected void initViewPager()
    {

        mBoxViewPager = (BoxPreviewViewPager) activity.findViewById(R.id.box_view_pager);
        if (mBoxViewPager == null)
        {
            // Without a pager in the layout nothing is loaded.
            return;
        }
        BoxLogUtils.nonFatalE(activity.getClass().getName(), "initViewPager(): LoadItems in the viewpager", null);
        mBoxViewPager.loadItems(getPreviewController(), boxFile, items);
        // From here on the pager's fragments report visible, loaded, unloaded, tapped, scrolled
        // and error events to this object.
        mBoxViewPager.setFragmentListener(this);
    }

    @Override
    public void onFragmentVisible(BoxPreviewFragment currentFragment)
    {
        // Each newly visible fragment refreshes the menu, and through onPrepareOptionsMenu the
        // title, and reapplies isPagingEnabled.
        activity.invalidateOptionsMenu();
        mBoxViewPager.setIsPagingEnabled(isPagingEnabled());
    }

    @Override
    public void onFragmentLoaded(BoxPreviewFragment currentFragment)
    {

    }

    @Override
    public void onFragmentUnloaded(BoxPreviewFragment currentFragment)
    {

    }

    @Override
    public void onFragmentTapped()
    {
        toggleInteractiveMode();
    }

    @Override
    public void onFragmentScrolled()
    {
        // Scrolling a fragment only hides the toolbar and never brings it back.
        if (!mInImmersiveMode)
        {
            toggleInteractiveMode();
        }
    }

    @Override
    public void onError(Exception ex)
    {
        BoxLogUtils.e(logTag, ex.getMessage());
    }

    public void onPause()
    {

    }

    public void onResume()
    {

    }

    public boolean isPagingEnabled()
    {
        return true;
    }

    protected BoxPreviewFragment getCurrentPreviewFragment()
    {
        if( mBoxViewPager != null && mBoxViewPager.getAdapter() != null )
        {
            // The fragment at the pager's current position from the adapter, or null when the
            // pager or its adapter is missing.
            return ((PreviewFragmentStatePagerAdapter)mBoxViewPager.getAdapter()).getFragmentAt(mBoxViewPager.getCurrentItem());
        }
        return null;
    }

    public boolean supportsImmersiveMode()
    {
        return true;
    }

    public boolean onBackPressed()
    {
        return false;
    }

    public <T extends PreviewController & Serializable> T getPreviewController()
    {
        // Unchecked cast; the caller's expected type picks T.
        return (T)mPreviewController;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    public void saveInstanceState(Bundle bundle)
    {
        bundle.putBoolean(immersiveStateKey, mInImmersiveMode);
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The title is updated only when a current fragment exists.
        BoxPreviewFragment fragment = getCurrentPreviewFragment();
        if( fragment != null )
        {
            updateTitle(fragment);
        }
        return true;
    }

    public boolean canChangeMenuItemVisibility()
    {
        return true;
    }

    private void setMenuItemsEnabled(boolean enable)
    {
        // Works on the toolbar's own menu, so mToolbar must already be found by initView.
        Menu m = mToolbar.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            mi.setEnabled(enable);
        }
    }

    public void onRestoreInstanceState(Bundle bundle)
    {

    }

    public void onDestroy()
    {

    }
}
