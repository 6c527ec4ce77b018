/*
 * Adds DICOM-specific menu actions to the base preview. It keeps the DICOM fragment that loaded
 * most recently and routes the brightness, stack and worklist items to it. Every other item and
 * lifecycle call goes to the base class.
 */
package com.box.androidsdk.preview.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.fragments.BoxPreviewDicomFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;

/**
 * DICOM preview with brightness, stack and worklist menu actions
 */
public class BoxPreviewActivityDicomImpl extends BoxPreviewActivityImpl {

    /**
     * Set in onFragmentLoaded for each DICOM fragment, so when several pages have loaded, the last
     * one to load receives the menu actions.
     */
    protected BoxPreviewDicomFragment mPreviewFragment;

    public BoxPreviewActivityDicomImpl(AppCompatActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
    }

    @Override
    protected void initViewPager() {
        super.initViewPager();
    }

    @Override
    public void onFragmentLoaded(BoxPreviewFragment fragment) {
        super.onFragmentLoaded(fragment);

        if (fragment instanceof BoxPreviewDicomFragment) {
            mPreviewFragment = (BoxPreviewDicomFragment) fragment;
        }
    }

    @Override
    public void onFragmentUnloaded(BoxPreviewFragment fragment) {
        super.onFragmentUnloaded(fragment);
        // Only unloading the kept DICOM fragment clears the field, so it never refers to an
        // unloaded fragment.
        if (fragment == mPreviewFragment) {
            mPreviewFragment = null;
        }
    }

    @Override
    public void saveInstanceState(Bundle bundle) {
        super.saveInstanceState(bundle);
    }

    @Override
    public void inflateMenu(Menu menu) {
        // The DICOM items are inflated after the base menu, so both sets appear.
        super.inflateMenu(menu);

        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.box_previewsdk_dicom_menu, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The base result is ignored; returning true keeps the menu displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a pager, no item is handled and the base handler is not consulted.
        if (mBoxViewPager == null) {
            return false;
        }

        // Brightness and worklist report the item as handled even when no DICOM fragment is
        // loaded.
        int itemId = item.getItemId();
        if (itemId == R.id.box_previewsdk_menu_dicom_brightness) {
            // mPreviewFragment is null until a DICOM fragment loads; these menu actions do nothing
            // without one.
            if (mPreviewFragment != null) mPreviewFragment.changeBrightness();
            return true;

        } else if (itemId == R.id.box_previewsdk_menu_dicom_stack) {
            if (mPreviewFragment != null) mPreviewFragment.changeStack();

        } else if (itemId == R.id.box_previewsdk_menu_dicom_worklist) {
            if (mPreviewFragment != null) mPreviewFragment.toggleWorklist();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
