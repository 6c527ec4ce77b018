// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/** Receives the bytes a processor writes. */
public abstract class NativeDataSink {

    /** Appends the data; false when it could not be written. */
    public abstract boolean writeData(@NonNull byte[] data);

    /** Called once all data is written; false when the sink could not be closed. */
    public abstract boolean finish();
}
