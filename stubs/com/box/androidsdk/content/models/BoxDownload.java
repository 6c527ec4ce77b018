/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): what a download
 * wrote to its output stream.
 */
package com.box.androidsdk.content.models;

public class BoxDownload extends BoxObject {

    public BoxDownload(String fileName, long contentLength, String contentType) {
        set("file_name", fileName);
        set("content_length", contentLength);
        set("content_type", contentType);
    }
}
