package com.pspdfkit.exceptions;

/**
 * An exception thrown if functionality that isn't allowed by the current license is used.
 */
public class PdfLicenseException extends PdfException {

    /**
     * Unchecked; thrown when the license does not allow the requested functionality.
     */
    public PdfLicenseException() {
        super();
    }

    public PdfLicenseException(String message) {
        super(message);
    }

    public PdfLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public PdfLicenseException(Throwable cause) {
        super(cause);
    }

}
