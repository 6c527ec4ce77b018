/*
 * Supplies no-op defaults for every GestureListener callback, and its handleGesture passes each
 * gesture type to a matching on*Started hook that returns false unless overridden. The nested
 * ListGestureListenerAdapter spreads events across a wrapped list of listeners. Down, show-press
 * and up events go to every wrapped listener. Each on*Started hook asks the wrapped listeners
 * through their own handleGesture and keeps the ones that accept in a per-type pending list. The
 * matching completion call then offers the event to that list in order. A Started call must come
 * before its completion call, or the pending list is empty and the result is false.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This abstract implementation of GestureListener reduces boilerplate code by providing methods
 * that can be overwritten.
 * <p>
 * {@link #handleGesture(GestureType, MotionEvent)} routes each gesture type to the matching
 * `on*Started` method.
 */
public abstract class GestureListenerAdapter implements GestureListener {
    @Override
    public final boolean handleGesture(GestureType gestureType, MotionEvent motionEvent) {
        switch (gestureType) {
            case Tap:
                return onTapStarted(motionEvent);
            case DoubleTap:
                return onDoubleTapStarted(motionEvent);
            case LongPress:
                // No MotionEvent is passed for long presses, so onLongPressStarted has to decide
                // without the touch position.
                return onLongPressStarted();
            case Scroll:
                return onScrollStarted(motionEvent);
            default:
                // A type with no case is logged and then falls through to the final return false,
                // so it is declined.
                PdfLog.error(1, "PSPDFKit.Gestures", "Encountered unhandled gesture.");
        }
        return false;
    }

    /**
     * Called when a tap gesture starts, i.e. when a down event is reported.
     */
    public boolean onTapStarted(MotionEvent event) {
        // Returning false keeps this listener out of the caller's pending tap list, so onSingleTap
        // is then not offered to it.
        return false;
    }

    public boolean onDoubleTapStarted(MotionEvent event) {
        return false;
    }

    public boolean onLongPressStarted() {
        return false;
    }

    public boolean onScrollStarted(MotionEvent event) {
        return false;
    }

    /**
     * Empty bodies let a subclass override only the callbacks it cares about.
     */
    @Override
    public void onDown(MotionEvent event) {
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public void onUp(MotionEvent event) {
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        // False means the event was not consumed, so the next pending listener gets a chance.
        return false;
    }

    @Override
    public boolean onDoubleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onLongPressed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Enables other GestureListenerAdapters to delegate gestures, by keeping a list of listeners.
     */
    public static final class ListGestureListenerAdapter extends GestureListenerAdapter {
        /**
         * The caller's list is stored by reference, so later changes to it affect which listeners
         * are asked.
         */
        @NonNull
        private final List<GestureListener> listeners;
        /**
         * Each per-type list holds the listeners that accepted the last Started call of that type;
         * it is cleared when the next Started call begins.
         */
        @NonNull
        private final List<GestureListener> tapListeners;
        @NonNull
        private final List<GestureListener> doubleTapListeners;
        @NonNull
        private final List<GestureListener> longPressListeners;
        @NonNull
        private final List<GestureListener> scrollListeners;

        /**
         * Each pending list is presized to the wrapped count, the most it can ever hold.
         */
        public ListGestureListenerAdapter(@NonNull List<GestureListener> listeners) {
            this.listeners = listeners;
            this.tapListeners = new ArrayList<GestureListener>(listeners.size());
            this.doubleTapListeners = new ArrayList<GestureListener>(listeners.size());
            this.longPressListeners = new ArrayList<GestureListener>(listeners.size());
            this.scrollListeners = new ArrayList<GestureListener>(listeners.size());
        }

        @Override
        public final void onDown(MotionEvent event) {
            // Forwarded to every wrapped listener, whether or not it accepted any gesture.
            for (final GestureListener listener : listeners) {
                listener.onDown(event);
            }
        }

        @Override
        public final void onShowPress(MotionEvent event) {
            for (final GestureListener listener : listeners) {
                listener.onShowPress(event);
            }
        }

        @Override
        public final void onUp(MotionEvent event) {
            for (final GestureListener listener : listeners) {
                listener.onUp(event);
            }
        }

        /**
         * Every wrapped listener that accepts the tap in its handleGesture is taken. The result is
         * true only when the list is not empty.
         */
        @Override
        public final boolean onTapStarted(MotionEvent event) {
            // Clearing first discards listeners left over from a tap whose completion never
            // arrived.
            tapListeners.clear();
            for (final GestureListener listener : listeners) {
                if (listener.handleGesture(GestureType.Tap, event)) {
                    tapListeners.add(listener);
                }
            }
            return !tapListeners.isEmpty();
        }

        @Override
        public final boolean onSingleTap(MotionEvent event) {
            // The first listener returning true wins. With [A, B, C], where A returns false and B
            // returns true, C is never called and the result is true.
            boolean handled = false;
            for (final GestureListener listener : tapListeners) {
                handled = listener.onSingleTap(event);
                if (handled) {
                    break;
                }
            }
            // The list is emptied even when the tap was handled, so a repeated onSingleTap without
            // a new onTapStarted returns false.
            tapListeners.clear();
            return handled;
        }

        @Override
        public final boolean onDoubleTapStarted(MotionEvent event) {
            doubleTapListeners.clear();
            for (final GestureListener listener : listeners) {
                if (listener.handleGesture(GestureType.DoubleTap, event)) {
                    doubleTapListeners.add(listener);
                }
            }
            return !doubleTapListeners.isEmpty();
        }

        @Override
        public final boolean onDoubleTapConfirmed(MotionEvent event) {
            // The same first-true rule as taps, applied to the listeners collected by
            // onDoubleTapStarted.
            boolean handled = false;
            for (final GestureListener listener : doubleTapListeners) {
                handled = listener.onDoubleTapConfirmed(event);
                if (handled) {
                    break;
                }
            }
            doubleTapListeners.clear();
            return handled;
        }

        @Override
        public final boolean onLongPressStarted() {
            longPressListeners.clear();
            for (final GestureListener listener : listeners) {
                // Wrapped listeners receive a null event here, because onLongPressStarted has none
                // to pass on.
                if (listener.handleGesture(GestureType.LongPress, null)) {
                    longPressListeners.add(listener);
                }
            }
            return !longPressListeners.isEmpty();
        }

        @Override
        public final boolean onLongPressed(MotionEvent event) {
            boolean handled = false;
            // Listeners after the one that handled the long press get no call at all, not even
            // onUp.
            for (final GestureListener listener : longPressListeners) {
                handled = listener.onLongPressed(event);
                if (handled) {
                    break;
                }
            }
            longPressListeners.clear();
            return handled;
        }

        @Override
        public final boolean onScrollStarted(MotionEvent event) {
            scrollListeners.clear();
            for (final GestureListener listener : listeners) {
                if (listener.handleGesture(GestureType.Scroll, event)) {
                    scrollListeners.add(listener);
                }
            }
            return !scrollListeners.isEmpty();
        }

        @Override
        public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
            // Unlike the other completion methods, this list is not cleared after the call, so it
            // persists across the many onScroll calls of one drag. With [A, B, C], where A
            // declines and B accepts, A is removed and the list becomes [B], so later scroll
            // events reach only B. If every listener declines, the list ends empty and every later
            // call returns false.
            boolean handled = false;
            Iterator<GestureListener> iterator = scrollListeners.iterator();
            while (iterator.hasNext()) {
                final GestureListener listener = iterator.next();
                handled = listener.onScroll(first, second, distanceX, distanceY);
                if (handled) {
                    // If a listener intercepted the event, we should not continue with other gesture handlers.
                    // And then remove all others from the list.
                    scrollListeners.clear();
                    scrollListeners.add(listener);
                    break;
                }
                // Drop listener from list if it did not intercept the event.
                iterator.remove();
            }
            return handled;
        }
    }
}
