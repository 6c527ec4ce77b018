/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): the items of a
 * folder, files and folders by their "type".
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;

public class BoxIteratorItems extends BoxIterator<BoxItem> {

    public BoxIteratorItems(JsonObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected BoxItem createEntry(JsonObject jsonObject) {
        return BoxFolder.TYPE.equals(jsonObject.getString("type", null))
                ? new BoxFolder(jsonObject) : new BoxFile(jsonObject);
    }
}
