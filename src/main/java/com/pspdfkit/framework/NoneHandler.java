/*
 * Fills the handler slot when no annotation tool is selected: it registers with the host on
 * attach, lets every touch event pass by returning false, draws nothing and ignores matrix
 * changes.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Handler for none mode.
 */
public final class NoneHandler implements SpecialModeHandler {
    @NonNull
    private final AnnotationCreationModeController host;

    public NoneHandler(@NonNull final AnnotationCreationModeController host) {
        this.host = host;
    }

    @Override
    public final void attach(@NonNull ModeContainerView parent, EventBus eventBus) {
        // Registration happens here rather than in the constructor, so the host only learns of the
        // handler once it sits in a container.
        host.addCreator(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Returning false tells the caller the event was not consumed, so it stays available to
        // other touch handling.
        return false;
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final boolean isInProgress() {
        return false;
    }

    @Override
    public final boolean activate() {
        host.removeCreator(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        host.endCreator(this);
        return false;
    }

    @NonNull
    @Override
    public final AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.NONE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final com.pspdfkit.ui.special_mode.controller.AnnotationTool getSpecialModeController() {
        return AnnotationTool.NONE;
    }
}
