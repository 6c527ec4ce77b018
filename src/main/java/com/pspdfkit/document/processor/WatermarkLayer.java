package com.pspdfkit.document.processor;

/**
 * This class represents watermark's layer on the canvas.
 */
public enum WatermarkLayer {
    /**
     * Draw the watermark on the foreground, on top of the page's content.
     */
    FOREGROUND,
    /**
     * Draw the watermark on the background of the page.
     */
    BACKGROUND
}
