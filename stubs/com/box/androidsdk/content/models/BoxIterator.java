/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a JSON list of
 * models under "entries".
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BoxIterator<E extends BoxObject> extends BoxObject implements Iterable<E> {

    public BoxIterator(JsonObject jsonObject) {
        super(jsonObject);
    }

    protected abstract E createEntry(JsonObject jsonObject);

    public ArrayList<E> getEntries() {
        ArrayList<E> entries = new ArrayList<E>();
        JsonValue array = getPropertyValue("entries");
        if (array != null && array.isArray()) {
            for (JsonValue value : array.asArray()) {
                entries.add(createEntry(value.asObject()));
            }
        }
        return entries;
    }

    public int size() {
        JsonValue array = getPropertyValue("entries");
        return array != null && array.isArray() ? array.asArray().size() : 0;
    }

    public E get(int index) {
        JsonArray array = getPropertyValue("entries").asArray();
        return createEntry(array.get(index).asObject());
    }

    @Override
    public Iterator<E> iterator() {
        return getEntries().iterator();
    }
}
