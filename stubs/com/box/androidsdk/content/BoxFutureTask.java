/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a FutureTask that
 * runs a request, keeps its result or exception in a BoxResponse and tells its listeners.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.content.requests.BoxResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BoxFutureTask<E extends BoxObject> extends FutureTask<BoxResponse<E>> {

    protected final BoxRequest mRequest;
    private final List<OnCompletedListener<E>> mListeners = new ArrayList<OnCompletedListener<E>>();
    private boolean mCompleted;

    public BoxFutureTask(final Class<E> clazz, final BoxRequest request) {
        super(new Callable<BoxResponse<E>>() {
            @Override
            @SuppressWarnings("unchecked")
            public BoxResponse<E> call() {
                E result = null;
                Exception ex = null;
                try {
                    result = (E) request.send();
                } catch (Exception e) {
                    ex = e;
                }
                return new BoxResponse<E>(result, ex, request);
            }
        });
        mRequest = request;
    }

    /** Adds a listener; one added after the task completed is told at once. */
    public BoxFutureTask<E> addOnCompletedListener(OnCompletedListener<E> listener) {
        synchronized (mListeners) {
            if (!mCompleted) {
                mListeners.add(listener);
                return this;
            }
        }
        listener.onCompleted(getResponse());
        return this;
    }

    @Override
    protected void done() {
        synchronized (mListeners) {
            mCompleted = true;
        }
        BoxResponse<E> response = getResponse();
        for (OnCompletedListener<E> listener : mListeners) {
            listener.onCompleted(response);
        }
    }

    private BoxResponse<E> getResponse() {
        try {
            return get();
        } catch (Exception e) {
            return new BoxResponse<E>(null, e, mRequest);
        }
    }

    public interface OnCompletedListener<E extends BoxObject> {
        void onCompleted(BoxResponse<E> response);
    }
}
