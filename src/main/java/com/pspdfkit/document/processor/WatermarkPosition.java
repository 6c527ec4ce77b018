package com.pspdfkit.document.processor;

/**
 * This class represents watermark's position on the canvas.
 */
public enum WatermarkPosition {
    /**
     * Place the watermark text in the center of the page.
     */
    CENTER,
    /**
     * Place the watermark text on the top of the page.
     */
    TOP,
    /**
     * Place the watermark text on the top left of the page.
     */
    TOP_LEFT,
    /**
     * Place the watermark text on the top right of the page.
     */
    TOP_RIGHT,
    /**
     * Place the watermark text on the left side of the page.
     */
    LEFT,
    /**
     * Place the watermark text on the bottom of the page.
     */
    BOTTOM,
    /**
     * Place the watermark text on the bottom left of the page.
     */
    BOTTOM_LEFT,
    /**
     * Place the watermark text on the bottom right of the page.
     */
    BOTTOM_RIGHT,
    /**
     * Place the watermark text on the right side of the page.
     */
    RIGHT
}
