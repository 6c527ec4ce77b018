package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeNewPageItem;

/**
 * Something drawn on a new page, such as a watermark.
 */
public abstract class PageDrawable {

    /** The drawing as the document editor places it. */
    @NonNull
    public abstract NativeNewPageItem toNativeItem();
}
