package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

/**
 * A drawing that a {@link PageTemplate} puts on a new page.
 */
public abstract class PageDrawable {

    /** The item handed to the PDF engine for the new page. */
    @NonNull
    protected abstract Object toNativeItem();
}
