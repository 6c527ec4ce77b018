/*
 * Describes a playback failure by type and cause, filling in a fixed user-facing message when none
 * is given. BoxExoPlayer builds these and passes them to listeners.
 */
package com.box.androidsdk.preview.player;

public class BoxPlayerError extends Exception {

    public enum ErrorType {
        PLAYER_ERROR,
        NETWORK_ERROR,
        SOURCE_ERROR,
        UNKNOWN_ERROR
    }

    private static final String NETWORK_ERROR_MSG = "Network not available";
    private static final String SOURCE_ERROR_MSG = "Problem with the media source";
    private static final String PLAYER_ERROR_MSG = "Preview unavailable";
    private static final String UNKNOWN_ERROR_MSG = "Unknown error occurred";

    private String message;
    /**
     * These shadow the superclass fields, and getCause and getMessage return them.
     */
    private Throwable cause;
    private ErrorType type;

    public BoxPlayerError(ErrorType type, String message, Throwable cause) {
        this.type = type;
        this.message = message;
        this.cause = cause;
    }

    public BoxPlayerError(ErrorType errorType, Throwable cause) {
        this.type = errorType;
        this.message = getDefaultMessage(errorType);
        this.cause = cause;
    }

    /**
     * Maps each type to its message; UNKNOWN_ERROR and any other value get the unknown message.
     */
    private String getDefaultMessage(ErrorType errorType) {
        if (errorType == ErrorType.SOURCE_ERROR) {
            return SOURCE_ERROR_MSG;
        } else if (errorType == ErrorType.PLAYER_ERROR) {
            return PLAYER_ERROR_MSG;
        } else if (errorType == ErrorType.NETWORK_ERROR) {
            return NETWORK_ERROR_MSG;
        } else {
            return UNKNOWN_ERROR_MSG;
        }
    }

    /**
     * Returns the stored field, which may be null, such as a failed refresh whose response has no
     * exception.
     */
    @Override
    public Throwable getCause() {
        return cause;
    }

    public ErrorType getType() {
        return type;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
