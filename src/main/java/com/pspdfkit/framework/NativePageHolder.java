/*
 * Wraps one page of a native document, fetching the native page eagerly in the constructor and
 * exposing its page boxes.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PageBox;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativePage;

/**
 * Holds the native page of a document, loaded when the holder is created.
 */
public final class NativePageHolder {

    private final NativeDocument nativeDocument;
    private final int pageIndex;
    private final int pageSetting;

    @NonNull
    public NativePage nativePage;

    public String name = null;

    NativePageHolder(NativeDocument document, @IntRange(from = 0) int page, int setting) {
        nativeDocument = document;
        pageIndex = page;
        pageSetting = setting;
        // The page is loaded here once, so getBox works on this object without reloading.
        nativePage = nativeDocument.getPage(pageIndex);
    }

    @Nullable
    public final RectF getBox(@NonNull PageBox box) {
        // Converts the public PageBox into the native box type before querying. The result may be
        // null.
        return nativePage.getBox(Converters.pdfBoxToNativeBox(box));
    }
}
