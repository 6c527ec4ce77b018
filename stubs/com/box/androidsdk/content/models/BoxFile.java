/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a file.
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;

public class BoxFile extends BoxItem {

    public static final String TYPE = "file";

    /**
     * Only nine fields, fewer than the library's list, which names every field a file can have.
     */
    public static final String[] ALL_FIELDS = new String[]{"type", "id", "name", "size", "sha1", "created_at",
            "modified_at", "permissions", "representations"};

    public BoxFile() {
    }

    public BoxFile(JsonObject jsonObject) {
        super(jsonObject);
    }

    public static BoxFile createFromId(String id) {
        JsonObject object = new JsonObject();
        object.add("type", TYPE);
        object.add("id", id);
        return new BoxFile(object);
    }

    public String getSha1() {
        return getPropertyAsString("sha1");
    }

    /** The file's representations, or null when they were not fetched. */
    public BoxRepresentation.Entries getRepresentations() {
        JsonObject representations = getPropertyAsJsonObject("representations");
        return representations == null ? null : new BoxRepresentation.Entries(representations);
    }
}
