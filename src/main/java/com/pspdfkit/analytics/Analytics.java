package com.pspdfkit.analytics;

import java.util.Locale;

/**
 * Names of the analytics events that the viewer sends to the registered clients.
 */
public final class Analytics {

    private Analytics() {
    }

    /** Events sent under their lower-case name, e.g. {@code open_annotation_inspector}. */
    public enum Event {
        /**
         * The event name comes from the constant name, so renaming a constant renames the event
         * that is sent.
         */
        OPEN_ANNOTATION_INSPECTOR,
        CHANGE_ANNOTATION_PROPERTY;

        /** The name the event is sent under. */
        public String getName() {
            // Locale.US keeps the result independent of the device language.
            return name().toLowerCase(Locale.US);
        }
    }
}
