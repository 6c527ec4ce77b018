/*
 * Detects taps, double taps, long presses, scrolls and flings from raw MotionEvents, and also
 * reports every up and cancel to the listener. onTouchEvent averages all active pointers into a
 * focus point, switches on the masked action, and posts delayed messages to GestureHandler for
 * show-press, long-press and single-tap confirmation. The handler and onTouchEvent share
 * currentDownEvent, stillDown, longPressed and singleTapConfirmPending, so each message's effect
 * depends on what the touch stream has set by then. The Handler is created with the constructing
 * thread's Looper, so construction and events belong on a thread that has one.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * A custom gesture detector that allows us to receive a new UP event during an ongoing scrolling. (The base class'
 * onTouchEvent doesn't allow you doing this.)
 */
@SuppressLint("HandlerLeak")
public final class CustomGestureDetector {

    /**
     * Read once when the class loads and shared by all instances.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private static final int MESSAGE_SHOW_PRESS = 1;
    private static final int MESSAGE_LONG_PRESS = 2;
    private static final int MESSAGE_TAP = 3;

    /**
     * Slops are kept squared so distance checks compare squared lengths without a square root.
     */
    private int touchSlopSquared;
    private int doubleTapTouchSlopSquared;
    private int doubleTapSlopSquared;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;

    private final ExtendedGestureListener listener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private boolean stillDown;
    private boolean singleTapConfirmPending;
    private boolean longPressed;
    /**
     * When false, a down schedules no long-press message, so onLongPress never fires.
     */
    public boolean isLongpressEnabled;
    private boolean inTapRegion;
    private boolean isDoubleTapValid;
    private MotionEvent currentDownEvent;
    /**
     * Copy of the last up event, kept for the double-tap timing check and recycled when replaced.
     */
    private MotionEvent previousUpEvent;
    private boolean inDoubleTap;
    private float lastFocusX;
    private float lastFocusY;
    private float downFocusX;
    private float downFocusY;
    /**
     * When false, move events after a long press has fired are ignored entirely.
     */
    public boolean alwaysAllowMoveAfterLongPress;
    @Nullable private VelocityTracker velocityTracker;
    @NonNull private final Handler handler = new GestureHandler();

    /**
     * Adds onUp and onCancel callbacks to the standard gesture listener.
     */
    public interface ExtendedGestureListener extends GestureDetector.OnGestureListener {

        void onUp(MotionEvent e);

        void onCancel(MotionEvent e);

    }

    /**
     * Gives empty defaults for the two extra callbacks on top of SimpleOnGestureListener.
     */
    public static class ExtendedGestureAdapter extends GestureDetector.SimpleOnGestureListener implements ExtendedGestureListener {

        @Override
        public void onUp(MotionEvent e) {

        }

        @Override
        public void onCancel(MotionEvent e) {

        }

    }

    public CustomGestureDetector(@NonNull Context context, ExtendedGestureListener listener) {
        // The byte argument is ignored by the other constructor.
        this(context, listener, (byte) 0);
    }

    public CustomGestureDetector(@NonNull Context context, ExtendedGestureListener listener, @Nullable
            byte unused) {
        this.listener = listener;
        // Double-tap detection, and any tap-confirmation message, exist only if the listener also
        // implements OnDoubleTapListener.
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            doubleTapListener = (GestureDetector.OnDoubleTapListener)listener;
        }

        // A null listener fails the instanceof test above without error, then throws here.
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        } else {
            isLongpressEnabled = true;
            alwaysAllowMoveAfterLongPress = false;
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            int touchSlop = viewConfiguration.getScaledTouchSlop();
            int doubleTapSlop = viewConfiguration.getScaledDoubleTapSlop();
            // Read from the same getter as doubleTapSlop, so both squared double-tap slops hold
            // equal values.
            int doubleTapSlop2 = viewConfiguration.getScaledDoubleTapSlop();
            minimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
            maximumFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
            touchSlopSquared = touchSlop * touchSlop;
            doubleTapTouchSlopSquared = doubleTapSlop * doubleTapSlop;
            doubleTapSlopSquared = doubleTapSlop2 * doubleTapSlop2;
        }
    }

    final class GestureHandler extends Handler {
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PRESS:
                    listener.onShowPress(currentDownEvent);
                    return;
                case MESSAGE_LONG_PRESS:
                    // A long press cancels any pending single-tap confirmation, so
                    // onSingleTapConfirmed does not follow it.
                    handler.removeMessages(MESSAGE_TAP);
                    singleTapConfirmPending = false;
                    longPressed = true;
                    listener.onLongPress(currentDownEvent);
                    return;
                case MESSAGE_TAP:
                    if (doubleTapListener != null) {
                        // If the finger is still down when the tap timeout expires, confirmation
                        // is deferred and delivered by the up branch.
                        if (!stillDown) {
                            doubleTapListener.onSingleTapConfirmed(currentDownEvent);
                        } else {
                            singleTapConfirmPending = true;
                        }
                    }
                    return;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);
        // Masking with 255 drops the pointer-index bits, leaving only the action code.
        boolean pointerUp = (action & 255) == MotionEvent.ACTION_POINTER_UP;
        int skipIndex = pointerUp ? ev.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex != i) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
            }
        }
        // The lifting pointer is left out of the average. With pointers at x=100 and x=300 and the
        // second lifting, focusX is 100 / 1 = 100.
        int div = pointerUp ? count - 1 : count;
        float focusX = sumX / div;
        float focusY = sumY / div;
        boolean handled = false;

        switch (action & 255) {
            // Down. A pending tap message means the previous tap ended within the double-tap
            // timeout; that, plus the checks in isConsideredDoubleTap, starts a double tap,
            // otherwise a new confirmation is scheduled.
            case 0:
                if (doubleTapListener != null) {
                    boolean hadTapMessage = handler.hasMessages(MESSAGE_TAP);
                    if (hadTapMessage) handler.removeMessages(MESSAGE_TAP);
                    if (currentDownEvent != null && previousUpEvent != null && hadTapMessage &&
                            isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
                        inDoubleTap = true;
                        handled |= doubleTapListener.onDoubleTap(currentDownEvent);
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_TAP, doubleTapTimeout);
                    }
                }

                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                if (currentDownEvent != null) {
                    // MotionEvent.obtain makes a copy, so the old copy is recycled before it is
                    // replaced.
                    currentDownEvent.recycle();
                }

                currentDownEvent = MotionEvent.obtain(ev);
                inTapRegion = true;
                isDoubleTapValid = true;
                stillDown = true;
                longPressed = false;
                singleTapConfirmPending = false;
                if (isLongpressEnabled) {
                    handler.removeMessages(MESSAGE_LONG_PRESS);
                    // The long press fires after both timeouts from the down time; with 100 ms and
                    // 500 ms it fires 600 ms after down.
                    handler.sendEmptyMessageAtTime(MESSAGE_LONG_PRESS,
                            currentDownEvent.getDownTime() + tapTimeout + longPressTimeout);
                }

                handler.sendEmptyMessageAtTime(MESSAGE_SHOW_PRESS, currentDownEvent.getDownTime() + tapTimeout);
                handled |= listener.onDown(ev);
                break;
            // Up. onUp is always called first, and the rest of the branch picks one outcome in
            // order: double tap, long press, tap, fling.
            case 1:
                stillDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                listener.onUp(currentUpEvent);
                if (inDoubleTap) {
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else if (longPressed) {
                    handler.removeMessages(MESSAGE_TAP);
                    longPressed = false;
                } else if (inTapRegion) {
                    handled = listener.onSingleTapUp(ev);
                    // Delivers a confirmation that the handler deferred because the finger was
                    // still down.
                    if (singleTapConfirmPending && doubleTapListener != null) {
                        doubleTapListener.onSingleTapConfirmed(ev);
                    }
                } else {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    int pointerId = ev.getPointerId(0);
                    // Velocity is in pixels per second (units of 1000 ms), capped at the maximum
                    // fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity(pointerId);
                    float velocityX = velocityTracker.getXVelocity(pointerId);
                    // A fling needs only one axis over the minimum velocity.
                    if (Math.abs(velocityY) > minimumFlingVelocity || Math.abs(velocityX) > minimumFlingVelocity) {
                        handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
                    }
                }

                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                previousUpEvent = currentUpEvent;
                // The tracker is released after every up; the next event obtains a fresh one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                inDoubleTap = false;
                singleTapConfirmPending = false;
                handler.removeMessages(MESSAGE_SHOW_PRESS);
                handler.removeMessages(MESSAGE_LONG_PRESS);
                break;
            // Move. Scroll distances are previous minus current focus, so they are positive when
            // the fingers move left or up.
            case 2:
                if (longPressed && !alwaysAllowMoveAfterLongPress) {
                    break;
                }

                float scrollX = lastFocusX - focusX;
                float scrollY = lastFocusY - focusY;
                if (inDoubleTap) {
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else if (inTapRegion) {
                    // Measured from the down focus and truncated to ints. With a touch slop of 8
                    // (64 squared), a delta of (6, 6) gives 72, which starts scrolling and ends
                    // the tap.
                    int deltaX = (int)(focusX - downFocusX);
                    int deltaY = (int)(focusY - downFocusY);
                    int distance = deltaX * deltaX + deltaY * deltaY;
                    if (distance > touchSlopSquared) {
                        handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                        inTapRegion = false;
                        handler.removeMessages(MESSAGE_TAP);
                        handler.removeMessages(MESSAGE_SHOW_PRESS);
                        handler.removeMessages(MESSAGE_LONG_PRESS);
                    }

                    // Moving past the double-tap touch slop marks this tap as unable to begin a
                    // double tap.
                    if (distance > doubleTapTouchSlopSquared) {
                        isDoubleTapValid = false;
                    }
                } else if (Math.abs(scrollX) >= 1.0F || Math.abs(scrollY) >= 1.0F) {
                    handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                }
                break;
            // Cancel. The listener is told first, then all timers and state are reset.
            case 3:
                listener.onCancel(ev);
                cancel();
                break;
            // Pointer down. The focus is reset to the new average so scrolling does not jump, and
            // pending taps are dropped because a second finger ends any tap.
            case 5:
                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                cancelTaps();
                break;
            // Pointer up. The tracker is non-null here because the top of this method obtained it.
            // If a remaining pointer moves against the lifting one (negative dot product of
            // velocities), the tracker is cleared so a later fling does not mix opposing motion.
            case 6:
                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                int upIndex = ev.getActionIndex();
                int id1 = ev.getPointerId(upIndex);
                float x1 = velocityTracker.getXVelocity(id1);
                float y1 = velocityTracker.getYVelocity(id1);

                for (int i = 0; i < count; ++i) {
                    if (i != upIndex) {
                        int id2 = ev.getPointerId(i);
                        float x = x1 * velocityTracker.getXVelocity(id2);
                        float y = y1 * velocityTracker.getYVelocity(id2);
                        float dot = x + y;
                        if (dot < 0.0F) {
                            velocityTracker.clear();
                            break;
                        }
                    }
                }
        }

        return handled;
    }

    private void cancel() {
        handler.removeMessages(MESSAGE_SHOW_PRESS);
        handler.removeMessages(MESSAGE_LONG_PRESS);
        handler.removeMessages(MESSAGE_TAP);
        // The tracker is non-null here because onTouchEvent obtained it before calling this.
        velocityTracker.recycle();
        velocityTracker = null;
        inDoubleTap = false;
        stillDown = false;
        inTapRegion = false;
        isDoubleTapValid = false;
        singleTapConfirmPending = false;
        if (longPressed) {
            longPressed = false;
        }

    }

    /**
     * Unlike cancel, keeps stillDown and the velocity tracker, so a scroll or fling can go on with
     * the remaining fingers.
     */
    private void cancelTaps() {
        handler.removeMessages(MESSAGE_SHOW_PRESS);
        handler.removeMessages(MESSAGE_LONG_PRESS);
        handler.removeMessages(MESSAGE_TAP);
        inDoubleTap = false;
        inTapRegion = false;
        isDoubleTapValid = false;
        singleTapConfirmPending = false;
        if (longPressed) {
            longPressed = false;
        }

    }

    /**
     * Requires the first tap to still be valid, the second down to come 30 ms to doubleTapTimeout
     * after the first up, and the two downs to be closer than the slop. With a slop of 100 (10000
     * squared), downs 60 and 80 px apart give exactly 10000 and are rejected.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!isDoubleTapValid) {
            return false;
        } else {
            long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
            if (deltaTime <= doubleTapTimeout && deltaTime >= 30L) {
                int deltaX = (int)firstDown.getX() - (int)secondDown.getX();
                int deltaY = (int)firstDown.getY() - (int)secondDown.getY();
                return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquared;
            } else {
                return false;
            }
        }
    }

}
