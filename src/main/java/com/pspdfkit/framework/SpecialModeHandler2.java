package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;

/**
 * Interface specification for special mode handler classes.
 */
public interface SpecialModeHandler2 {
    /**
     * Attaches to a mode container.
     *
     * @param parent   The host view.
     * @param eventBus Event bus to work with.
     */
    void attach(@NonNull ModeContainerView parent, EventBus eventBus);

    /**
     * Handles touch events.
     *
     * @param event The touch {@link MotionEvent}.
     * @return Whether the touch event has been handled.
     */
    boolean onTouchEvent(@NonNull MotionEvent event);

    /**
     * Signals that the page matrix changed.
     *
     * @param matrix The changed matrix snapshot.
     */
    void onMatrixChanged(@NonNull Matrix matrix);

    /**
     * Used to draw the controller contents.
     *
     * @param canvas The {@link Canvas} to draw contents to.
     */
    void draw(Canvas canvas);

    /**
     * @return true if handler is currently processing events.
     */
    boolean isInProgress();

    /**
     * Called to indicate that the controller is active
     */
    boolean activate();

    /**
     * Called to indicate that this controller is being deactivated
     */
    boolean deactivate();

    /**
     * The group this handler's tool belongs to.
     */
    @NonNull
    AnnotationGroup getAnnotationGroup();
}
