package com.pspdfkit.ui.special_mode.controller;

/**
 * Controls what the user may do with the selected annotation: resize it, with or without
 * guides and a kept aspect ratio, and drag it.
 */
public interface AnnotationSelectionController {

    void setResizeEnabled(boolean resizeEnabled);

    boolean getResizeEnabled();

    void setResizeGuidesEnabled(boolean resizeGuidesEnabled);

    boolean getResizeGuidesEnabled();

    void setKeepAspectRatioEnabled(boolean keepAspectRatio);

    /**
     * Unlike the other getters this returns a boxed Boolean, so unboxing a null result throws.
     */
    Boolean getKeepAspectRatio();

    void setDraggingEnabled(boolean draggingEnabled);

    boolean getDraggingEnabled();
}
