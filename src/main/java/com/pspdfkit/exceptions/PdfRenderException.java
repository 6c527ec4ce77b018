package com.pspdfkit.exceptions;

/**
 * An exception thrown if rendering a PDF (converting PDF to Bitmap) fails for any reason
 */
public class PdfRenderException extends PdfException {

    /**
     * Unchecked; thrown when a page cannot be rendered to a bitmap.
     */
    public PdfRenderException() {
        super();
    }

    public PdfRenderException(String message) {
        super(message);
    }

    public PdfRenderException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfRenderException(Throwable cause) {
        super(cause);
    }

}
