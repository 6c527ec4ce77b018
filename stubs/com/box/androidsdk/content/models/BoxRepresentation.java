/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a representation
 * of a file (type, status, content link). Locally a PDF is its own "pdf" representation.
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;

public class BoxRepresentation extends BoxObject {

    public BoxRepresentation(JsonObject jsonObject) {
        super(jsonObject);
    }

    public String getRepresentation() {
        return getPropertyAsString("representation");
    }

    public String getRepresentationType() {
        return getRepresentation();
    }

    public Status getStatus() {
        JsonObject status = getPropertyAsJsonObject("status");
        return status == null ? null : new Status(status);
    }

    public Links getLinks() {
        JsonObject links = getPropertyAsJsonObject("links");
        return links == null ? null : new Links(links);
    }

    public static class Status extends BoxObject {
        public Status(JsonObject jsonObject) {
            super(jsonObject);
        }

        public String getState() {
            return getPropertyAsString("state");
        }
    }

    public static class Links extends BoxObject {
        public Links(JsonObject jsonObject) {
            super(jsonObject);
        }

        public Content getContent() {
            JsonObject content = getPropertyAsJsonObject("content");
            return content == null ? null : new Content(content);
        }
    }

    public static class Content extends BoxObject {
        public Content(JsonObject jsonObject) {
            super(jsonObject);
        }

        public String getUrl() {
            return getPropertyAsString("url");
        }
    }

    /** The representations of a file. */
    public static class Entries extends BoxIterator<BoxRepresentation> {
        public Entries(JsonObject jsonObject) {
            super(jsonObject);
        }

        @Override
        protected BoxRepresentation createEntry(JsonObject jsonObject) {
            return new BoxRepresentation(jsonObject);
        }
    }
}
