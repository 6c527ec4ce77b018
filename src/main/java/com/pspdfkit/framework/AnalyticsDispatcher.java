/*
 * Collects analytics events and fans them out to registered listeners. Callers get an EventBuilder
 * from newEvent or one of its aliases and add parameters. Its send() pushes a name and Bundle pair
 * into the serialized eventSubject. Each client's subscription is kept in clientSubscriptions, and
 * removeClient unsubscribes it. ClientDelivery hands each event to one client and logs any failure
 * instead of rethrowing it. ExecutorShutdown is an action that stops an executor.
 */
package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.pspdfkit.analytics.Analytics;
import com.pspdfkit.analytics.AnalyticsEventListener;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.bookmarks.Bookmark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public final class AnalyticsDispatcher {

    /**
     * A concurrent map, so clients can be removed while events are sent. FrameworkRegistry.reset
     * iterates its keys and removes each one.
     */
    @NonNull public final Map<AnalyticsEventListener, Subscription> clientSubscriptions = new ConcurrentHashMap<>();

    /**
     * Serialized so that send() may be called from several threads without breaking the subject's
     * rule of delivering one event at a time.
     */
    @NonNull public final SerializedSubject<Pair<String, Bundle>, Pair<String, Bundle>> eventSubject = PublishSubject.<Pair<String, Bundle>>create().toSerialized();

    /**
     * Returns false for an unknown client. Returns true once the subscription has been removed and
     * unsubscribed, after which that client gets no further events.
     */
    public final boolean removeClient(@NonNull AnalyticsEventListener client) {
        if (client == null) {
            throw new NullPointerException("The provided client was null");
        }

        if (!clientSubscriptions.containsKey(client)) {
            return false;
        } else {
            Subscription subscription = clientSubscriptions.remove(client);
            subscription.unsubscribe();
            return true;
        }
    }

    public final EventBuilder newEvent(@NonNull String eventName) { return new EventBuilder(eventName); }

    // Other names the callers use for newEvent.
    public final EventBuilder createEvent(@NonNull String eventName) { return newEvent(eventName); }

    public final EventBuilder createEvent(@NonNull Analytics.Event event) { return newEvent(event.getName()); }

    public final EventBuilder event(@NonNull String eventName) { return newEvent(eventName); }

    public final class EventBuilder {
        private EventBuilder(String name) {
            eventName = name;
        }

        private final String eventName;
        private final Bundle params = new Bundle();

        public final EventBuilder putInt(@NonNull String key, int value) {
            params.putInt(key, value);
            return this;
        }

        public final EventBuilder putString(@NonNull String key, @NonNull String value) {
            params.putString(key, value);
            return this;
        }

        public final EventBuilder putAnnotation(@NonNull AbstractAnnotation annotation) {
            // Records the annotation type by its enum name and its page index, both under fixed
            // keys.
            putString("annotation_type", annotation.getType().name());
            putInt("page_index", annotation.getPageIndex());
            return this;
        }

        // Other names the callers use for the put methods.
        public final EventBuilder addInt(@NonNull String key, int value) { return putInt(key, value); }

        public final EventBuilder addString(@NonNull String key, @NonNull String value) { return putString(key, value); }

        public final EventBuilder addAnnotationData(@NonNull AbstractAnnotation annotation) { return putAnnotation(annotation); }

        public final EventBuilder withAnnotation(@NonNull AbstractAnnotation annotation) { return putAnnotation(annotation); }

        public final EventBuilder addAnnotation(@NonNull AbstractAnnotation annotation) { return putAnnotation(annotation); }

        public final EventBuilder addBookmark(@NonNull Bookmark bookmark) { return putBookmark(bookmark); }

        public final EventBuilder putBookmark(@NonNull Bookmark bookmark) {
            // A bookmark without a page is recorded with page index -1; the sort key is added only
            // when present.
            putInt("page_index", bookmark.getPage() != null ? bookmark.getPage() : -1);
            if (bookmark.getSortKey() != null) putString("sort", bookmark.getSortKey().toString());
            return this;
        }

        /**
         * Each builder owns one Bundle, so calling send twice posts the same Bundle object again,
         * including any values added in between.
         */
        public final void send() {
            eventSubject.onNext(new Pair<>(eventName, params));
        }
    }

    public static final class ClientDelivery implements Action1<Pair<String, Bundle>> {
        final AnalyticsEventListener client;
        final AnalyticsDispatcher dispatcher;

        public ClientDelivery(AnalyticsDispatcher analyticsDispatcher, AnalyticsEventListener analyticsEventListener) {
            this.dispatcher = analyticsDispatcher;
            this.client = analyticsEventListener;
        }

        @Override
        public final void call(Pair<String, Bundle> pair) {
            String eventName = pair.first;
            // Each client gets its own copy of the Bundle, so changes one client makes do not
            // reach the builder's params or the other clients.
            Bundle bundle = new Bundle(pair.second);
            // Catching here keeps an exception from one client's sendEvent from propagating into
            // the subject's delivery.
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

    public static final class ExecutorShutdown implements Action0 {
        final ExecutorService executorService;
        final AnalyticsDispatcher dispatcher;

        public ExecutorShutdown(AnalyticsDispatcher analyticsDispatcher, ExecutorService executorService) {
            this.dispatcher = analyticsDispatcher;
            this.executorService = executorService;
        }

        @Override
        public final void call() {
            // shutdownNow attempts to interrupt running tasks and drops queued ones, unlike
            // shutdown.
            this.executorService.shutdownNow();
        }
    }
}
