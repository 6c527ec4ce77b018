package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationModeController;

/**
 * Registry for listeners of special mode enter/exit events.
 */
public interface ModeChangeListenerRegistry {

    /**
     * This adds a new listener for all special mode enter/exit events.
     */
    void registerModeLifecycleListener(@NonNull final ModeLifecycleListener modeLifecycleListener);

    /**
     * This removes a listener that was registered for all special mode enter/exit events.
     */
    void unregisterModeLifecycleListener(@NonNull final ModeLifecycleListener modeLifecycleListener);

    /**
     * This adds a new listener for special mode enter events.
     */
    void registerModeEnterListener(@NonNull final ModeEnterListener modeEnterListener);

    /**
     * This removes a listener for special mode enter events.
     */
    void unregisterModeEnterListener(@NonNull final ModeEnterListener modeEnterListener);

    /**
     * A listener for special mode enter events.
     */
    interface ModeEnterListener {
        /**
         * Called when the annotation controller enters a mode.
         */
        void onEnter(@NonNull final AnnotationModeController annotationModeController);
    }

    /**
     * A listener for special mode enter and exit events.
     * <p>
     * For more specific events, see:
     * <ul>
     * <li>{@link AnnotationListenerRegistry#registerAnnotationCreationModeChangeListener(AnnotationListenerRegistry.CreationModeChangeListener)}</li>
     * <li>{@link TextSelectionListenerRegistry#registerTextSelectionModeChangeListener(TextSelectionListenerRegistry.TextSelectionModeChangeListener)}</li>
     * </ul>
     */
    interface ModeLifecycleListener {
        /**
         * Called when the annotation controller enters a mode.
         */
        void onEnter(@NonNull final AnnotationModeController annotationModeController);

        /**
         * Called when the annotation controller exits a mode.
         */
        void onExit(@NonNull final AnnotationModeController annotationModeController);
    }

}
