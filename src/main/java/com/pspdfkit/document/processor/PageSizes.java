/*
 * Constants only, never instantiated; A4 is the default page size.
 */
package com.pspdfkit.document.processor;

import com.pspdfkit.utils.Size;

/**
 * Paper sizes in PDF points (1/72 inch).
 */
public final class PageSizes {

    /**
     * 595 × 842 points is 210 × 297 mm at 72 points per inch.
     */
    public static final Size A4 = new Size(595, 842);
    public static final Size A5 = new Size(420, 595);
    public static final Size US_LETTER = new Size(612, 792);
    public static final Size US_LEGAL = new Size(612, 1008);
    public static final Size DEFAULT_SIZE = A4;

    private PageSizes() {
    }
}
