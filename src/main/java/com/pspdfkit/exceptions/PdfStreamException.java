package com.pspdfkit.exceptions;

import java.io.IOException;

/**
 * An IOException subclass thrown if there was a problem accessing the document's input stream.
 */
public class PdfStreamException extends IOException {

    /**
     * Checked, as an IOException; it is used for failures reading the document's input stream.
     */
    public PdfStreamException() {
        super();
    }

    public PdfStreamException(String message) {
        super(message);
    }

}
