/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): the responses of
 * the requests of a batch, in their order.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxObject;

import java.util.ArrayList;

public class BoxResponseBatch extends BoxObject {

    protected final ArrayList<BoxResponse> mResponses = new ArrayList<BoxResponse>();

    public BoxResponseBatch addResponse(BoxResponse response) {
        mResponses.add(response);
        return this;
    }

    public ArrayList<BoxResponse> getResponses() {
        return mResponses;
    }
}
