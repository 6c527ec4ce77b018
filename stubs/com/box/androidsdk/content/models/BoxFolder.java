/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a folder.
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;

public class BoxFolder extends BoxItem {

    public static final String TYPE = "folder";

    public BoxFolder() {
    }

    public BoxFolder(JsonObject jsonObject) {
        super(jsonObject);
    }

    public static BoxFolder createFromId(String id) {
        JsonObject object = new JsonObject();
        object.add("type", TYPE);
        object.add("id", id);
        return new BoxFolder(object);
    }

    /** The folder's items, or null when they were not fetched. */
    public BoxIteratorItems getItemCollection() {
        JsonObject items = getPropertyAsJsonObject("item_collection");
        return items == null ? null : new BoxIteratorItems(items);
    }
}
