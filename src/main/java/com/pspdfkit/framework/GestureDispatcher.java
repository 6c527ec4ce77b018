package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches the gestures detected by a {@link CustomGestureDetector} to registered {@link GestureListener}s.
 */
public final class GestureDispatcher {

    /**
     * All listeners of all groups; they are notified of every down event and of the end of a gesture.
     */
    final Set<GestureListener> activeListeners = new HashSet<GestureListener>();

    /**
     * Created once per dispatcher; all touch events go through it, so its callbacks run in the
     * order it reports them.
     */
    private CustomGestureDetector detector;

    /**
     * The listener groups mapped by gesture type.
     */
    /* package */ Map<GestureType, GestureListenerGroup> listenerGroups;

    /**
     * Temporarily stores all listeners that have triggered the start of a gesture.
     */
    Map<GestureType, List<GestureListener>> pendingListeners;

    public GestureDispatcher(@NonNull final Context context) {
        this(context, (byte) 0);
    }

    /**
     * The byte parameter is not read; it only makes this signature differ from the public
     * constructor.
     */
    @VisibleForTesting
    private GestureDispatcher(@NonNull Context applicationContext, @Nullable byte unused) {
        detector = new CustomGestureDetector(applicationContext, new GestureDetectorListener(), (byte) 0);
        detector.isLongpressEnabled = true;
        // Lets scroll callbacks arrive after a long press has fired, so a listener can drag from a
        // long press.
        detector.alwaysAllowMoveAfterLongPress = true;
        listenerGroups = new HashMap<GestureType, GestureListenerGroup>();
        pendingListeners = new HashMap<GestureType, List<GestureListener>>();
        // Every gesture type gets an empty list up front, so the callbacks below can call get()
        // without a null check.
        for (final GestureType type : GestureType.values()) {
            pendingListeners.put(type, new ArrayList<GestureListener>());
        }
    }

    /**
     * Sets the listeners that should receive a notification when a gesture is detected.
     *
     * @param gestureType Type of the gesture the listeners should be notified for.
     * @param listeners   List of listeners that should receive a notification when a gesture is detected.
     */
    public final void setListeners(GestureType gestureType, GestureListener... listeners) {
        // Arrays.asList wraps the varargs array, so the group holds exactly the listeners passed;
        // an empty call registers an empty group.
        GestureListenerGroup.FixedGestureListenerGroup group =
                new GestureListenerGroup.FixedGestureListenerGroup(listeners);
        // Replaces any group already registered for this type.
        listenerGroups.put(gestureType, group);

        // Rebuild the set of all registered listeners.
        activeListeners.clear();
        // Rebuilt from all groups, so a listener registered for several types is notified only
        // once per down or end event.
        for (GestureListenerGroup g : listenerGroups.values()) {
            activeListeners.addAll(g.getListeners());
        }
    }

    /**
     * Tells the dispatcher to handle the touch event.
     *
     * @param motionEvent The {@link MotionEvent} that should be handled.
     */
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return detector.onTouchEvent(motionEvent);
    }

    /**
     * Forwards the detector's callbacks to the registered listeners.
     */
    final class GestureDetectorListener extends CustomGestureDetector.ExtendedGestureAdapter {

        private GestureDetectorListener() {
        }

        /**
         * Listeners get onShowPress at the end of a touch, not onUp.
         */
        @Override
        public final void onUp(MotionEvent event) {
            for (final GestureListener listener : activeListeners) {
                listener.onShowPress(event);
            }
        }

        /**
         * A cancelled gesture ends with onUp on every listener, which lets them drop their state.
         */
        @Override
        public final void onCancel(MotionEvent event) {
            for (final GestureListener listener : activeListeners) {
                listener.onUp(event);
            }
        }

        /**
         * Every down event starts a new gesture; each type's pending list is rebuilt, so leftovers
         * from the previous gesture are discarded.
         */
        @Override
        public final boolean onDown(MotionEvent event) {
            for (final GestureListener listener : activeListeners) {
                listener.onDown(event);
            }

            boolean handled = false;

            // Only types with a registered group are visited; the lists of other types stay as
            // they were.
            for (final GestureType type : listenerGroups.keySet()) {
                final List<GestureListener> pendingListenersOfType = pendingListeners.get(type);
                pendingListenersOfType.clear();
                for (final GestureListener listener : listenerGroups.get(type).getListeners()) {
                    // Keep only the listeners that want to handle this gesture type.
                    if (listener.handleGesture(type, event)) {
                        pendingListenersOfType.add(listener);
                        handled = true;
                    }
                }
            }
            // True if at least one listener accepted any gesture type for this down event.
            return handled;
        }

        /**
         * The first listener that returns true consumes the tap; later listeners are not called.
         * The list is cleared afterwards, so a tap is delivered once.
         */
        public final boolean onSingleTapConfirmed(final MotionEvent event) {
            // Get the handler that was triggered for the single tap event.
            final List<GestureListener> listeners = pendingListeners.get(GestureType.Tap);

            boolean handled = false;
            for (final GestureListener listener : listeners) {
                handled = listener.onSingleTap(event);
                if (handled) {
                    break;
                }
            }
            listeners.clear();
            return handled;
        }

        /**
         * Works like the single tap: the first listener that returns true wins and the list is
         * cleared.
         */
        public final boolean onDoubleTap(final MotionEvent event) {
            // Get the handler that was triggered for the double tap event.
            final List<GestureListener> listeners = pendingListeners.get(GestureType.DoubleTap);

            boolean handled = false;
            for (final GestureListener listener : listeners) {
                handled = listener.onDoubleTapConfirmed(event);
                if (handled) {
                    break;
                }
            }
            listeners.clear();
            return handled;
        }

        /**
         * The list is not cleared here, so the same listeners stay pending until the next down
         * event.
         */
        @Override
        public final void onLongPress(final MotionEvent event) {
            final List<GestureListener> listeners = pendingListeners.get(GestureType.LongPress);
            final int listenerCount = listeners.size();
            for (int i = 0; i < listenerCount; i++) {
                // The winner is the first listener that returns true; all others get onUp, so they
                // end their part of the gesture.
                if (listeners.get(i).onLongPressed(event)) {
                    // If the event is handled, stop propagating to other listeners.
                    // Call 'onUp' on all other listeners:
                    for (int j = 0; j < listenerCount; j++) {
                        if (i != j) {
                            listeners.get(j).onUp(event);
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Listeners that decline a scroll are removed for the rest of the gesture. The first that
         * accepts becomes the only one kept, so later scroll events go straight to it.
         */
        @Override
        public final boolean onScroll(final MotionEvent first,
                                      final MotionEvent second,
                                      final float distanceX,
                                      final float distanceY) {
            final List<GestureListener> listeners = pendingListeners.get(GestureType.Scroll);

            boolean handled = false;
            Iterator<GestureListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                final GestureListener listener = iterator.next();
                handled = listener.onScroll(first, second, distanceX, distanceY);
                if (!handled) {
                    iterator.remove();
                } else {
                    if (listeners.size() > 1) {
                        // Keep only the intercepting listener.
                        listeners.clear();
                        listeners.add(listener);
                    }
                    break;
                }
            }
            return handled;
        }
    }
}
