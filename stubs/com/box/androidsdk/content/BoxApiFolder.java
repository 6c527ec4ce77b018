/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): builds the folder
 * requests, which the local folder answers.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

public class BoxApiFolder {

    protected BoxSession mSession;

    public BoxApiFolder(BoxSession session) {
        mSession = session;
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        return new BoxRequestsFolder.GetFolderItems(id, mSession);
    }

    public BoxRequestsFolder.GetFolderWithAllItems getFolderWithAllItems(String id) {
        return new BoxRequestsFolder.GetFolderWithAllItems(id, mSession);
    }
}
