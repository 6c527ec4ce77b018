package com.pspdfkit.framework;

import rx.Subscriber;

/**
 * A subscriber whose callbacks do nothing unless overridden.
 */
public class SimpleCompletableSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T value) {
    }
}
