package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.models.BoxFile;

public class BoxDocumentFile extends BoxFile {
    public static final String FIELD_CONTENT_SIZE = "content_size";

    /**
     * For the preview storage, which makes the cached metadata's class and fills in its JSON.
     */
    public BoxDocumentFile() {
    }

    /**
     * Copies the given file's JSON so document fields sit alongside the base properties.
     */
    public BoxDocumentFile(BoxFile file) {
        createFromJson(file.toJson());
    }

    public BoxDocumentFile setContentLength(long contentLength) {
        set(FIELD_CONTENT_SIZE, contentLength);
        return this;
    }

    /**
     * Returns a boxed Long, so it may be absent when never set.
     */
    public Long getContentLength() {
        return getPropertyAsLong(FIELD_CONTENT_SIZE);
    }
}
