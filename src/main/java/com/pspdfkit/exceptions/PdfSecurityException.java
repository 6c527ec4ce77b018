/*
 * Unchecked PdfException subclass for security-related errors, caught along with the other PDF API
 * exceptions.
 */
package com.pspdfkit.exceptions;

/**
 * An exception class that represents security-related errors.
 */
public class PdfSecurityException extends PdfException {

    public PdfSecurityException() {
        super();
    }

    public PdfSecurityException(String message) {
        super(message);
    }

    public PdfSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfSecurityException(Throwable cause) {
        super(cause);
    }

}
