package com.pspdfkit.ui.inspector.annotation;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.SpecialModeHandler;

/**
 * Contract for an inspector driven by an annotation creation controller. Attach, detach and state
 * restore are separate so that state saved before a controller exists can still be applied once
 * one is attached.
 */
public interface CreationModeInspector extends SpecialModeHandler {

    /**
     * Attaches given controller to this inspector. If already attached, will detach it and then attach the new one.
     *
     * @param controller The new controller to attach.
     */
    void attach(@NonNull AnnotationCreationController controller);

    /**
     * Detaches the current controller from this inspector and releases it.
     */
    void detach();

    /**
     * Saves state of the inspector to the given bundle, so it can be restored later.
     * @param outState The bundle to store the state into.
     */
    void saveState(@NonNull Bundle outState);

    /**
     * Restores state of the inspector previously saved by calling `saveState` method.
     * The state is applied right away if a controller is attached, otherwise the next time
     * this inspector is attached to a controller.
     *
     * @param savedInstanceState The bundle to restore the state from.
     */
    void restoreState(@NonNull Bundle savedInstanceState);

}
