package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * What hosts the special modes (the fragment): it enters and leaves them.
 */
public interface ModeHost {

    /**
     * Enters the annotation creation mode with the given tool.
     */
    void enterAnnotationCreationMode(@NonNull AnnotationTool tool);

    /**
     * Leaves whichever special mode is on.
     */
    void exitCurrentlyActiveMode();
}
