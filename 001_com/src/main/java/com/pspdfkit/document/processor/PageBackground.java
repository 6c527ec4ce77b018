package com.pspdfkit.document.processor;

import android.support.annotation.Nullable;

/**
 * Patterns that new pages can be tiled with, each read from a PDF in the viewer's assets.
 */
public enum PageBackground {
    BLANK(null),
    DOTS_5MM("page_patterns/dots_5mm.pdf"),
    GRID_5MM("page_patterns/grid_5mm.pdf"),
    LINES_5MM("page_patterns/lines_5mm.pdf"),
    LINES_7MM("page_patterns/lines_7mm.pdf");

    /** The path of the pattern in the assets; null for a blank page. */
    @Nullable public final String assetPath;

    PageBackground(@Nullable String assetPath) {
        this.assetPath = assetPath;
    }
}
