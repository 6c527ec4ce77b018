/*
 * Runs work on one daemon thread named by the caller, taking waiting tasks by priority. Each
 * scheduler from getScheduler wraps its work in a PrioritizedRunnable stamped with the priority
 * and the next number from the shared sequence, and the executor's priority queue orders them by
 * compareTo. A task that arrives while no thread exists yet starts at once, so the order only
 * decides among tasks that wait.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * One named background thread that runs queued work by priority: higher priorities first, equal
 * priorities in the order they were queued.
 */
public final class NamedTask {

    /**
     * Shared by every scheduler of this task, so equal priorities from different schedulers still
     * keep their queuing order.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor;

    NamedTask(@NonNull final String name) {
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable runnable) {
                        Thread thread = new Thread(runnable, name);
                        // A daemon thread does not keep the process alive.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    /**
     * Returns a scheduler that queues its work with the given priority.
     */
    @NonNull
    public Scheduler getScheduler(final int priority) {
        return Schedulers.from(new java.util.concurrent.Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                executor.execute(new PrioritizedRunnable(command, priority, sequence.getAndIncrement()));
            }
        });
    }

    public void shutdown() {
        // Tasks already queued still run; work handed over afterwards is refused by the executor.
        executor.shutdown();
    }

    private static final class PrioritizedRunnable implements Runnable, Comparable<PrioritizedRunnable> {
        private final Runnable runnable;
        private final int priority;
        private final long order;

        PrioritizedRunnable(Runnable runnable, int priority, long order) {
            this.runnable = runnable;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(@NonNull PrioritizedRunnable other) {
            if (priority != other.priority) {
                // Higher priority sorts first: priority 5 queued after priority 1 is taken before
                // it. Comparing instead of subtracting keeps extreme values from overflowing.
                return priority > other.priority ? -1 : 1;
            }
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
