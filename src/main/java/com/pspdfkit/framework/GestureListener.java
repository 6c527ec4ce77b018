package com.pspdfkit.framework;

import android.view.MotionEvent;

/**
 * GestureListeners should be used to catch and react to touch events, by implementing one of the defined
 * gesture methods. Register the listener at a {@link GestureDispatcher} instance to start receiving
 * gesture-related events.
 *
 * @see GestureDispatcher#setListeners(GestureType, GestureListener...)
 */
public interface GestureListener {
    /**
     * Indicates whether the gesture should be routed to the listener.
     */
    public boolean handleGesture(GestureType gestureType, MotionEvent motionEvent);

    /**
     * Notified when the user touches the screen.
     */
    public void onDown(MotionEvent event);

    /**
     * Called by the dispatcher when a touch ends.
     */
    public void onShowPress(MotionEvent event);

    /**
     * Called when the gesture ends for this listener, e.g. when it is cancelled or another
     * listener handled a long press.
     */
    public void onUp(MotionEvent event);

    /**
     * Return true to consume the tap; listeners after this one are then skipped.
     */
    public boolean onSingleTap(MotionEvent event);

    public boolean onDoubleTapConfirmed(MotionEvent event);

    /**
     * Return true to claim the long press; the other pending listeners then receive onUp.
     */
    public boolean onLongPressed(MotionEvent event);

    /**
     * Return false to stop receiving scroll events until the next down event; return true to keep
     * them all.
     */
    public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY);
}
