package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pspdfkit.datastructures.TextSnippet;
import com.pspdfkit.ui.special_mode.controller.SelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionListenerRegistry;

/**
 * Provides access to text selection related options and events.
 */
public interface SelectionModeListener extends TextSelectionListenerRegistry {

    /**
     * Called when text selection mode is entered.
     */
    @UiThread
    void onSelectionModeEntered(@NonNull SelectionController selectionController);

    /**
     * Called when the selection mode is exited.
     */
    @UiThread
    void onSelectionModeExited(@NonNull SelectionController selectionController);

    /**
     * Called whenever the starting or ending cursor of the selection is changed.
     *
     * @return Return true to apply the change, false to discard it.
     */
    @UiThread
    boolean shouldChangeSelectionRange(@Nullable TextSnippet snippet1, @Nullable TextSnippet snippet2);

}
