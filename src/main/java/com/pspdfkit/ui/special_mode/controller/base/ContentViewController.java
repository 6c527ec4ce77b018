package com.pspdfkit.ui.special_mode.controller.base;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.PdfFragment;

/**
 * Base interface for controllers that work with the content view ({@link com.pspdfkit.ui.PdfFragment}).
 */
public interface ContentViewController extends SpecialModeController {

    /**
     * Returns the pdf content view.
     */
    @NonNull
    PdfFragment getContentView();
}
