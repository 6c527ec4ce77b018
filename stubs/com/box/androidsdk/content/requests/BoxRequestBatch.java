/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): runs its requests
 * one after the other; the result holds one response per request.
 */
package com.box.androidsdk.content.requests;

import java.util.ArrayList;

public class BoxRequestBatch extends BoxRequest<BoxResponseBatch, BoxRequestBatch> {

    protected final ArrayList<BoxRequest> mRequests = new ArrayList<BoxRequest>();

    public BoxRequestBatch() {
        super(BoxResponseBatch.class, null, null);
    }

    public BoxRequestBatch addRequest(BoxRequest request) {
        mRequests.add(request);
        return this;
    }

    @Override
    public BoxResponseBatch send() {
        BoxResponseBatch batch = new BoxResponseBatch();
        for (BoxRequest request : mRequests) {
            try {
                batch.addResponse(new BoxResponse(request.send(), null, request));
            } catch (Exception e) {
                batch.addResponse(new BoxResponse(null, e, request));
            }
        }
        return batch;
    }
}
