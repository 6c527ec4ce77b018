// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Receives the progress, errors and end of a processing job and tells whether it was cancelled. */
public abstract class NativeProcessorDelegate {

    public abstract void progress(int progress, int total);

    @NonNull
    public abstract NativeProcessorErrorBehavior error(@NonNull NativeProcessorErrorType type, @NonNull String message);

    public abstract void completion(boolean success, @Nullable String message);

    public abstract boolean isCanceled();
}
