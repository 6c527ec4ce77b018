// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import com.pspdfkit.utils.Size;

/** Facts about an image resource of a document. */
public final class NativeImageResourceInformation {

    @Nullable private final Size originalSize;

    NativeImageResourceInformation(@Nullable Size originalSize) {
        this.originalSize = originalSize;
    }

    @Nullable
    public Size getOriginalSize() {
        return originalSize;
    }
}
