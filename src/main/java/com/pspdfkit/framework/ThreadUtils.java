/*
 * Helpers for Android main-thread work: an Executor that posts Runnables to a Handler on the main
 * Looper, a check that the current thread runs the main Looper, and a factory for NamedTask.
 */
package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public final class ThreadUtils {

    public static NamedTask newNamedTask(@NonNull String name) {
        return new NamedTask(name);
    }

    public final MainThreadExecutor mainExecutor = new MainThreadExecutor();

    public final static class MainThreadExecutor implements Executor {
        private final static Handler handler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {
        }

        @Override
        public final void execute(@NonNull Runnable command) {
            // Posting always queues the command for later, even when the caller is already on the
            // main thread.
            handler.post(command);
        }
    }

    public static void assertMainThread(@NonNull String errorMessage) {
        if (!isMainThread()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
