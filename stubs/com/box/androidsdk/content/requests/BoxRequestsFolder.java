/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): the folder
 * requests, answered from the local folder that stands for the account.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.net.HttpURLConnection;

public class BoxRequestsFolder {

    /** The items of a folder: the entries of the local directory. */
    public static class GetFolderItems extends BoxRequest<BoxIteratorItems, GetFolderItems> {

        public GetFolderItems(String id, BoxSession session) {
            super(BoxIteratorItems.class, id, session);
        }

        @Override
        public BoxIteratorItems send() throws BoxException {
            return new BoxIteratorItems(itemsJson(getLocalFolder(this)));
        }
    }

    /** The info of a folder with all its items under "item_collection". */
    public static class GetFolderWithAllItems extends BoxRequest<BoxFolder, GetFolderWithAllItems> {

        public GetFolderWithAllItems(String id, BoxSession session) {
            super(BoxFolder.class, id, session);
        }

        @Override
        public BoxFolder send() throws BoxException {
            File folder = getLocalFolder(this);
            return new BoxFolder(itemJson(folder).add("item_collection", itemsJson(folder)));
        }
    }

    private static File getLocalFolder(BoxRequest request) throws BoxException {
        File folder = request.getLocalFile();
        if (!folder.isDirectory()) {
            throw new BoxException("Not a folder: " + request.mId, HttpURLConnection.HTTP_NOT_FOUND);
        }
        return folder;
    }
}
