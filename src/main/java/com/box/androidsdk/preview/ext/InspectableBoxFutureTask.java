package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.requests.BoxRequest;

/**
 * A class for extending BoxFutureTask that allows extra fields to be added and details to be read for a Task request
 *
 * @param <E> the type of the object the request returns
 */
public class InspectableBoxFutureTask<E extends BoxObject> extends BoxFutureTask {


    /**
     * Defaults to true. Callers can turn it off for tasks that report no progress.
     */
    private boolean hasProgress = true;
    /**
     * Arbitrary caller data carried with the task. The task itself never reads it.
     */
    private Object tag;

    /**
     * Creates a new future task, with the class for the given request
     *
     * @param clazz   the class type for converting the content type
     * @param request the request that this is wrapping
     */
    public InspectableBoxFutureTask(Class<E> clazz, BoxRequest request) {
        super(clazz, request);
    }

    /**
     * Exposes the wrapped request so that callers can read its details.
     */
    public BoxRequest getRequest() {
        return mRequest;
    }

    public void setTag(Object obj) {
        tag = obj;
    }

    public Object getTag() {
        return tag;
    }

    public void setHasProgress(boolean hasProgress) {
        this.hasProgress = hasProgress;
    }

    public boolean getHasProgress() {
        return hasProgress;
    }
}
