package com.pspdfkit.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Class that will receive your custom analytic events.
 */
public interface AnalyticsEventListener {
    /**
     * Receives an analytics event.
     *
     * @param name   The event name.
     * @param bundle Optional custom data associated with this event.
     */
    void sendEvent(@NonNull String name, @Nullable Bundle bundle);
}
