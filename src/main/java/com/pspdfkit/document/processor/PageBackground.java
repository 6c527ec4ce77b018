package com.pspdfkit.document.processor;

import android.support.annotation.Nullable;

/**
 * Backgrounds a new page can have: blank, or a pattern tiled over the page from a PDF asset.
 */
public enum PageBackground {
    /**
     * BLANK carries no asset, so its assetPath is null.
     */
    BLANK(null),
    /**
     * These paths are relative to the root of the application's assets.
     */
    DOTS_5MM("page_patterns/dots_5mm.pdf"),
    GRID_5MM("page_patterns/grid_5mm.pdf"),
    LINES_5MM("page_patterns/lines_5mm.pdf"),
    LINES_7MM("page_patterns/lines_7mm.pdf");

    /** Path of the pattern inside the application's assets, or null for no pattern. */
    @Nullable
    final String assetPath;

    PageBackground(@Nullable String assetPath) {
        this.assetPath = assetPath;
    }
}
