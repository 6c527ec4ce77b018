package com.pspdfkit.exceptions;

/**
 * An exception thrown if an invalid operation is performed on a PdfDocument in its current state.
 */
public class PdfStateException extends PdfException {

    /**
     * Unchecked; it signals an operation that the document's current state does not allow.
     */
    public PdfStateException() {
        super();
    }

    public PdfStateException(String message) {
        super(message);
    }

    public PdfStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfStateException(Throwable cause) {
        super(cause);
    }

}
