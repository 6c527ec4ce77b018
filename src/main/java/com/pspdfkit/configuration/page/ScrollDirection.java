package com.pspdfkit.configuration.page;

/**
 * Property which defines the scroll direction used for page scrolling.
 */
public enum ScrollDirection {
    /** Scrolls your document horizontally. */
    HORIZONTAL,
    /** Scrolls your document vertically. */
    VERTICAL
}
