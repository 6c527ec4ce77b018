package com.pspdfkit.listeners;

import android.view.View;

/**
 * This listener is called whenever the visibility of a view is changed.
 */
public interface OnVisibilityChangedListener {

    /**
     * Called after the view becomes visible.
     */
    void onShow(View v);

    /**
     * Called after the view is hidden.
     */
    void onHide(View v);
}
