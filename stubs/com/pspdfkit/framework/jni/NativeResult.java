// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

/** Outcome of an engine call: success, or an error with its message. */
public final class NativeResult {

    @Nullable private final String errorString;

    NativeResult(@Nullable String errorString) {
        this.errorString = errorString;
    }

    public boolean getHasError() {
        return errorString != null;
    }

    @Nullable
    public String getErrorString() {
        return errorString;
    }
}
