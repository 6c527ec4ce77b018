package com.pspdfkit.exceptions;

/**
 * An exception thrown if the file isn't a PDF or if it's corrupted.
 */
public class PdfFormatException extends PdfException {

    /**
     * Unchecked; it signals input that is not a PDF or is corrupted.
     */
    public PdfFormatException() {
        super();
    }

    public PdfFormatException(String message) {
        super(message);
    }

    public PdfFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfFormatException(Throwable cause) {
        super(cause);
    }

}
