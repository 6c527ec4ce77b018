/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a signed-in user.
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;

public class BoxUser extends BoxObject {

    public BoxUser(JsonObject jsonObject) {
        super(jsonObject);
    }

    public static BoxUser createFromId(String id) {
        JsonObject object = new JsonObject();
        object.add("type", "user");
        object.add("id", id);
        return new BoxUser(object);
    }

    public String getId() {
        return getPropertyAsString("id");
    }
}
