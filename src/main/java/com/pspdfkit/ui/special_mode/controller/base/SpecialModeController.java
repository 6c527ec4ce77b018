package com.pspdfkit.ui.special_mode.controller.base;

/**
 * This is the base interface of the special mode controllers.
 */
public interface SpecialModeController {

    /**
     * Refreshes the controller.
     */
    void refresh();
}
