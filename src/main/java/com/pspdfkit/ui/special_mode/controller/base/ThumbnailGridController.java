package com.pspdfkit.ui.special_mode.controller.base;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.PSPDFThumbnailGrid;

/**
 * A controller responsible for thumbnail grid interactions.
 */
public interface ThumbnailGridController extends SpecialModeController {

    /**
     * Returns the thumbnail grid.
     */
    @NonNull
    PSPDFThumbnailGrid getThumbnailGrid();
}
