package com.pspdfkit.configuration.page;

/**
 * Property which defines the rules for scrolling and framing a document.
 */
public enum ScrollMode {
    /** Let the user scroll within the bounds of a single pages. */
    PER_PAGE,
    /** Let the user scroll continuously across the documents pages. */
    CONTINUOUS
}
