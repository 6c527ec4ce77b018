package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Content (for example a page from another source) that a {@link PageTemplate} puts on a new page.
 */
public abstract class PageContent {

    /**
     * The item handed to the PDF engine for the new page.
     *
     * @throws IOException If the content cannot be read.
     */
    @NonNull
    protected abstract Object toNativeItem() throws IOException;
}
