package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.TextSnippet;
import com.pspdfkit.ui.special_mode.controller.SelectionController;

/**
 * The interface for registering listeners for changes to text-selection.
 */
public interface TextSelectionListenerRegistry {

    /**
     * Register a {@link TextSelectionModeChangeListener} to get called when text selection mode is entered or exited.
     */
    void registerTextSelectionModeChangeListener(@NonNull TextSelectionModeChangeListener textSelectionModeChangeListener);

    /**
     * Unregister a {@link TextSelectionModeChangeListener} that was registered before.
     */
    void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionModeChangeListener textSelectionModeChangeListener);

    /**
     * Register a {@link TextSelectionChangeListener} to get called when the text selection changes.
     */
    void registerTextSelectionChangeListener(@NonNull TextSelectionChangeListener textSelectionChangeListener);

    /**
     * Unregister a {@link TextSelectionChangeListener} that was registered before.
     */
    void unregisterTextSelectionChangeListener(@NonNull TextSelectionChangeListener textSelectionChangeListener);

    /**
     * Listener for the state of the text selection mode.
     */
    interface TextSelectionModeChangeListener {
        /**
         * Called when the controller enters text selection mode.
         */
        void onEnterTextSelectionMode(@NonNull final SelectionController selectionController);

        /**
         * Called when the controller exits text selection mode.
         */
        void onExitTextSelectionMode(@NonNull final SelectionController selectionController);
    }

    /**
     * A listener for text selection changes.
     */
    interface TextSelectionChangeListener {
        /**
         * Called when the text selection changes.
         */
        boolean onTextSelectionChange(@Nullable final TextSnippet oldSnippet, @Nullable final TextSnippet currentSnippet);
    }
}
