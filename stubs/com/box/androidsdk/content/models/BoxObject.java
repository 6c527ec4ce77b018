/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): base of the models,
 * backed by a JSON object.
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.Serializable;
import java.util.List;

public class BoxObject implements Serializable {

    private JsonObject mJsonObject = new JsonObject();

    public BoxObject() {
    }

    public BoxObject(JsonObject jsonObject) {
        createFromJson(jsonObject);
    }

    public void createFromJson(String json) {
        createFromJson(Json.parse(json).asObject());
    }

    public void createFromJson(JsonObject jsonObject) {
        mJsonObject = new JsonObject(jsonObject);
    }

    public String toJson() {
        return mJsonObject.toString();
    }

    protected void set(String key, String value) {
        mJsonObject.set(key, Json.value(value));
    }

    protected void set(String key, Long value) {
        mJsonObject.set(key, value == null ? Json.NULL : Json.value(value.longValue()));
    }

    protected void set(String key, JsonValue value) {
        mJsonObject.set(key, value);
    }

    public String getPropertyAsString(String key) {
        JsonValue value = mJsonObject.get(key);
        if (value == null || value.isNull()) {
            return null;
        }
        return value.isString() ? value.asString() : value.toString();
    }

    public Long getPropertyAsLong(String key) {
        JsonValue value = mJsonObject.get(key);
        if (value == null || value.isNull()) {
            return null;
        }
        return value.isString() ? Long.parseLong(value.asString()) : value.asLong();
    }

    /** The nested object under key, or null. */
    protected JsonObject getPropertyAsJsonObject(String key) {
        JsonValue value = mJsonObject.get(key);
        return value == null || !value.isObject() ? null : value.asObject();
    }

    public List<String> getPropertiesKeySet() {
        return mJsonObject.names();
    }

    public JsonValue getPropertyValue(String key) {
        return mJsonObject.get(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoxObject && mJsonObject.equals(((BoxObject) o).mJsonObject);
    }

    @Override
    public int hashCode() {
        return mJsonObject.hashCode();
    }
}
