package com.box.androidsdk.preview.ext;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.preview.messages.BoxPreviewMessage;

import java.util.Queue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity that runs requests on a thread pool and gets their responses back on the main thread.
 * The executor made by {@link #createTaskMessagingExecutor} puts each finished task's response on
 * the response queue and broadcasts {@link BoxPreviewMessage#ACTION_TASK_COMPLETE}; while resumed,
 * the activity takes the responses off the queue and hands them to {@link #handleBoxResponse}.
 * The spinner shows while requests are pending.
 */
public abstract class BoxThreadPoolExecutorActivity extends AppCompatActivity {

    public static final String EXTRA_ITEM = "extraItem";
    public static final String EXTRA_SESSION = "extraSession";

    protected BoxItem mItem;
    protected BoxSession mSession;

    /**
     * Local broadcasts are delivered on the main thread, so handleBoxResponse runs there.
     */
    private final BroadcastReceiver mTaskCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleResponses();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the launching intent, so a recreated activity keeps its item and
        // session.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            mItem = (BoxItem) extras.getSerializable(EXTRA_ITEM);
            mSession = (BoxSession) extras.getSerializable(EXTRA_SESSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before draining the queue means no response is missed. Anything queued
        // before registration is drained below, and anything later triggers a broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTaskCompleteReceiver,
                new IntentFilter(BoxPreviewMessage.ACTION_TASK_COMPLETE));
        // Responses that came while paused are waiting on the queue.
        handleResponses();
    }

    @Override
    protected void onPause() {
        // While paused, responses pile up on the queue until the next onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaskCompleteReceiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_ITEM, mItem);
        outState.putSerializable(EXTRA_SESSION, mSession);
        super.onSaveInstanceState(outState);
    }

    /**
     * @return the executor that runs this activity's requests, made with
     * {@link #createTaskMessagingExecutor} on {@link #getResponseQueue()}
     */
    public abstract ThreadPoolExecutor getApiExecutor(Application application);

    /**
     * @return the queue the executor puts the responses on
     */
    public abstract Queue<BoxResponse> getResponseQueue();

    /**
     * Called on the main thread with each response of a request run on the api executor.
     */
    protected abstract void handleBoxResponse(BoxResponse response);

    protected void showSpinner() {
    }

    protected void dismissSpinner() {
    }

    private void handleResponses() {
        Queue<BoxResponse> queue = getResponseQueue();
        BoxResponse response;
        // The queue is drained completely, since one broadcast may stand for several responses.
        while ((response = queue.poll()) != null) {
            handleBoxResponse(response);
        }
        ThreadPoolExecutor executor = getApiExecutor(getApplication());
        // Only executors made by createTaskMessagingExecutor keep a pending count. For any other
        // executor the spinner is dismissed.
        if (executor instanceof TaskMessagingExecutor && ((TaskMessagingExecutor) executor).hasPendingTasks()) {
            showSpinner();
        } else {
            dismissSpinner();
        }
    }

    /**
     * Makes an executor whose finished tasks' responses are put on responseQueue, each followed by
     * a local broadcast of {@link BoxPreviewMessage#ACTION_TASK_COMPLETE}.
     */
    protected static ThreadPoolExecutor createTaskMessagingExecutor(final Application application,
                                                                    final Queue<BoxResponse> responseQueue) {
        return new TaskMessagingExecutor(application, responseQueue);
    }

    private static class TaskMessagingExecutor extends ThreadPoolExecutor {

        private final Application mApplication;
        private final Queue<BoxResponse> mResponseQueue;
        private final AtomicInteger mPending = new AtomicInteger();

        TaskMessagingExecutor(Application application, Queue<BoxResponse> responseQueue) {
            // Core and maximum are both 1, so tasks run one at a time in submission order. The
            // keep-alive applies only to threads above the core size, so it has no effect here.
            super(1, 1, 3600, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            mApplication = application;
            mResponseQueue = responseQueue;
        }

        @Override
        public void execute(Runnable command) {
            // The count goes up before the task is queued, so hasPendingTasks is already true when
            // the task can finish. submit() also goes through execute, so submitted tasks are
            // counted.
            mPending.incrementAndGet();
            super.execute(command);
        }

        boolean hasPendingTasks() {
            return mPending.get() > 0;
        }

        @Override
        protected void afterExecute(Runnable runnable, Throwable t) {
            super.afterExecute(runnable, t);
            // Only tasks made by submit carry a result. Plain runnables are still counted down and
            // broadcast.
            if (runnable instanceof FutureTask) {
                try {
                    // This does not block, because afterExecute runs once the task is done. A task
                    // that threw or was cancelled is logged, and no response is queued for it.
                    Object result = ((FutureTask) runnable).get();
                    if (result instanceof BoxResponse) {
                        mResponseQueue.add((BoxResponse) result);
                    }
                } catch (Exception e) {
                    BoxLogUtils.e("TaskMessagingExecutor", "afterExecute", e);
                }
            }
            // The count goes down before the broadcast, so the receiver sees this task as finished
            // when it decides on the spinner.
            mPending.decrementAndGet();
            LocalBroadcastManager.getInstance(mApplication).sendBroadcast(
                    new BoxPreviewMessage(null, BoxPreviewMessage.ACTION_TASK_COMPLETE));
        }
    }
}
