package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * A mode handler that exposes its special mode controller.
 */
public interface SpecialModeHandler extends SpecialModeHandler2 {

    /**
     * Returns the controller of the special mode this handler runs.
     */
    @NonNull
    AnnotationTool getSpecialModeController();
}
