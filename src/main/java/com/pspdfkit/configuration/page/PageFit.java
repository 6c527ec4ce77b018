package com.pspdfkit.configuration.page;

/**
 * Property which defines the rules for scrolling and framing a document.
 */
public enum PageFit {
    /** Fit the page into your viewport. */
    FIT_TO_SCREEN,
    /** Fit the page horizontally into your viewport. */
    FIT_TO_WIDTH
}
