package com.pspdfkit.framework;

/**
 * A part of a page view that holds resources until it is released with the page.
 */
public interface PageElement {
    /**
     * Frees what the element holds; called as its page is released.
     */
    void release();
}
