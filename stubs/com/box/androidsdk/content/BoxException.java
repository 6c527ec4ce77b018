/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a request failure,
 * with the HTTP-like response code the local folder gives (404 missing, 403 unreadable, ...).
 */
package com.box.androidsdk.content;

public class BoxException extends Exception {

    private final int mResponseCode;

    public BoxException(String message) {
        this(message, 0);
    }

    public BoxException(String message, int responseCode) {
        super(message);
        mResponseCode = responseCode;
    }

    public BoxException(String message, Throwable cause) {
        super(message, cause);
        mResponseCode = 0;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /** A request that polls gave up after its last attempt. */
    public static class MaxAttemptsExceeded extends BoxException {

        public MaxAttemptsExceeded(String message) {
            super(message);
        }
    }
}
