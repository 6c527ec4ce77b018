package com.pspdfkit.ui.special_mode.controller;

/**
 * The inspector of a special mode: the panel showing the properties of what the mode works on.
 */
public interface SpecialModeHandler {

    /**
     * With animate false the panel changes at once.
     */
    void showInspector(boolean animate);

    void hideInspector(boolean animate);

    /**
     * Shows the panel when it is hidden and hides it when it is shown.
     */
    void toggleInspector(boolean animate);

    boolean isVisible();

    /** Whether the inspector has anything to show for the current tool or annotation. */
    boolean isAvailable();
}
