package com.pspdfkit.exceptions;

/**
 * The base exception for all the exceptions thrown by the PDF APIs.
 */
public class PdfException extends RuntimeException {

    /**
     * Unchecked, so PDF API methods do not have to declare it.
     */
    public PdfException() {
        super();
    }

    public PdfException(String message) {
        super(message);
    }

    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfException(Throwable cause) {
        super(cause);
    }

}
