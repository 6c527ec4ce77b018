package com.pspdfkit.exceptions;

/**
 * An exception thrown if a PDF contains features currently not supported.
 */
public class PdfUnsupportedException extends PdfException {

    /**
     * Unchecked; it signals PDF features the library does not support.
     */
    public PdfUnsupportedException() {
        super();
    }

    public PdfUnsupportedException(String message) {
        super(message);
    }

    public PdfUnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfUnsupportedException(Throwable cause) {
        super(cause);
    }

}
