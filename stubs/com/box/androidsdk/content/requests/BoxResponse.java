/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): the outcome of a
 * request, its result or the exception it threw.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxObject;

public class BoxResponse<E extends BoxObject> {

    protected final E mResult;
    protected final Exception mException;
    protected final BoxRequest mRequest;

    public BoxResponse(E result, Exception exception, BoxRequest request) {
        mResult = result;
        mException = exception;
        mRequest = request;
    }

    public E getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public BoxRequest getRequest() {
        return mRequest;
    }

    public boolean isSuccess() {
        return mException == null;
    }
}
