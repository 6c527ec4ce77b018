package com.pspdfkit.framework;

import java.util.concurrent.ExecutorService;

import rx.functions.Action0;

/**
 * Shuts down the executor that served a client once its subscription ends.
 */
public final class AnalyticsDispatcher$2 implements Action0 {
    final ExecutorService executorService;
    final AnalyticsDispatcher dispatcher;

    public AnalyticsDispatcher$2(AnalyticsDispatcher analyticsDispatcher, ExecutorService executorService) {
        this.dispatcher = analyticsDispatcher;
        this.executorService = executorService;
    }

    @Override
    public final void call() {
        // shutdownNow also interrupts any delivery that is still running.
        this.executorService.shutdownNow();
    }
}
