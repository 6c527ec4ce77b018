package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeNewPageItem;

import java.io.IOException;

/**
 * Content to place on a new page, such as a page of a PDF or an image.
 */
public abstract class PageContent {

    /** The content as the document editor places it. */
    @NonNull
    public abstract NativeNewPageItem toNativeItem() throws IOException;
}
