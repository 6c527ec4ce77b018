package com.pspdfkit.framework;

import android.os.Bundle;
import android.util.Pair;

import com.pspdfkit.analytics.AnalyticsEventListener;

import rx.functions.Action1;

/**
 * Delivers one analytics event to a single client.
 */
public final class AnalyticsDispatcher$1 implements Action1<Pair<String, Bundle>> {
    final AnalyticsEventListener client;
    final AnalyticsDispatcher dispatcher;

    public AnalyticsDispatcher$1(AnalyticsDispatcher analyticsDispatcher, AnalyticsEventListener analyticsEventListener) {
        this.dispatcher = analyticsDispatcher;
        this.client = analyticsEventListener;
    }

    @Override
    public final void call(Pair<String, Bundle> pair) {
        String eventName = pair.first;
        // Copying the bundle keeps one client's changes from reaching the other clients.
        Bundle bundle = new Bundle(pair.second);
        try {
            client.sendEvent(eventName, bundle);
            return;
        }
        catch (Throwable throwable) {
            PdfLog.log(7, "PSPDFKit.AnalyticsDispatcher", throwable, "Analytics client " + client.toString() + " threw an exception.", new Object[0]);
            return;
        }
    }
}
