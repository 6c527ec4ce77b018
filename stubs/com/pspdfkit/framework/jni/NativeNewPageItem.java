// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/** Content placed on a new page: a document read from a data descriptor, in front of or behind the page. */
public final class NativeNewPageItem {

    @NonNull final NativeDataDescriptor content;
    @NonNull final NativeItemZPosition position;

    public NativeNewPageItem(@NonNull NativeDataDescriptor content, @NonNull NativeItemZPosition position) {
        this.content = content;
        this.position = position;
    }
}
