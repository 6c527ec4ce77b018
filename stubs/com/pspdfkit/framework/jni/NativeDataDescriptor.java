// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import com.pspdfkit.framework.DataProviderAdapter;

/** Where the engine reads a document from: a file path or a data provider. */
public final class NativeDataDescriptor {

    @Nullable final String filePath;
    @Nullable final DataProviderAdapter dataProvider;

    public NativeDataDescriptor(@Nullable String filePath, @Nullable DataProviderAdapter dataProvider,
                                @Nullable String password, @Nullable String uid) {
        this.filePath = filePath;
        this.dataProvider = dataProvider;
    }
}
