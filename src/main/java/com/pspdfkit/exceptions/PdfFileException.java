package com.pspdfkit.exceptions;

import java.io.IOException;

/**
 * An IOException subclass thrown if there was a problem accessing the file.
 */
public class PdfFileException extends IOException {

    /**
     * Checked, as an IOException, unlike the PdfException family; it only takes a message.
     */
    public PdfFileException() {
        super();
    }

    public PdfFileException(String message) {
        super(message);
    }

}
