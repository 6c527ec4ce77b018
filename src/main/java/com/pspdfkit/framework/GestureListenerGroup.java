/*
 * Gives the dispatcher the listeners registered for one gesture type. The fixed implementation
 * keeps them in the order the arguments were given.
 */
package com.pspdfkit.framework;

import java.util.Arrays;
import java.util.List;

/**
 * Groups the {@link GestureListener}s registered for a gesture type.
 */
public interface GestureListenerGroup {
    public List<GestureListener> getListeners();

    public final class FixedGestureListenerGroup implements GestureListenerGroup {
        private final List<GestureListener> listeners;

        public FixedGestureListenerGroup(GestureListener... listeners) {
            // Arrays.asList wraps the varargs array, so the list has a fixed size and is backed by
            // that array.
            this.listeners = Arrays.asList(listeners);
        }

        @Override
        public final List<GestureListener> getListeners() {
            return listeners;
        }
    }
}
