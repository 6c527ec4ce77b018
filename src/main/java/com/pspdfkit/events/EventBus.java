package com.pspdfkit.events;

import android.support.annotation.NonNull;

import com.pspdfkit.events.PageEvents.PageEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A bus that is used to post and subscribe to events inside of the document.
 * Proxies all posted events to all active subscriptions made with {@link EventBus#getEvents()}.
 */
public class EventBus {

    /**
     * Serializing the PublishSubject lets post be called from several threads without breaking the
     * emission contract; subscribers only receive events posted after they subscribe.
     */
    private final Subject<PageEvent, PageEvent> subject = new SerializedSubject<>(PublishSubject.<PageEvent>create());

    /**
     * Posts an event to the bus.
     *
     * @param event the event to be posted
     */
    public void post(@NonNull PageEvent event) {
        // Calling toString fails fast with a NullPointerException on a null event, before it
        // reaches the subject.
        event.toString();
        subject.onNext(event);
    }

    /**
     * Returns an {@link Observable} for all PSPDFKit events.
     */
    @NonNull
    public Observable<PageEvent> getEvents() {
        return subject;
    }

    /**
     * Returns an {@link Observable} for all PSPDFKit events
     * that will be emitted on the main thread.
     */
    @NonNull
    public Observable<PageEvent> getEventsOnMainThread() {
        // The buffer keeps events queued while the main thread falls behind, instead of failing
        // with a backpressure error.
        return subject.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns an {@link Observable} for all PSPDFKit events with a certain type.
     */
    @NonNull
    public <T extends PageEvent> Observable<T> getEventsOfType(@NonNull final Class<T> eventType) {
        // The filter keeps instances of eventType and its subclasses, so the cast that follows
        // cannot fail.
        return subject.filter(new Func1<PageEvent, Boolean>() {
            @Override
            public Boolean call(PageEvent pageEvent) {
                return eventType.isInstance(pageEvent);
            }
        }).cast(eventType).onBackpressureBuffer();
    }

    /**
     * Returns an {@link Observable} for all PSPDFKit events with a certain type
     * that will be emitted on the main thread.
     */
    @NonNull
    public <T extends PageEvent> Observable<T> getEventsOfTypeOnMainThread(@NonNull final Class<T> eventType) {
        return subject.filter(new Func1<PageEvent, Boolean>() {
            @Override
            public Boolean call(PageEvent pageEvent) {
                return eventType.isInstance(pageEvent);
            }
        }).cast(eventType).onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Terminates the event bus completing all subscriptions.
     */
    public void complete() {
        // After completion, events posted later are not delivered, and subscriptions made later
        // complete at once.
        subject.onCompleted();
    }

}
