package com.pspdfkit.framework;

/**
 * The gestures that a {@link GestureDispatcher} hands to its listeners.
 */
public enum GestureType {
    Tap,
    DoubleTap,
    LongPress,
    Scroll
}
