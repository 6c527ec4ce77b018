// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/** Index state and progress of one document in a library. */
public final class NativeDocumentLibraryIndexStatusProgress {

    @NonNull private final NativeIndexStatus indexStatus;
    private final float progress;

    NativeDocumentLibraryIndexStatusProgress(@NonNull NativeIndexStatus indexStatus, float progress) {
        this.indexStatus = indexStatus;
        this.progress = progress;
    }

    @NonNull
    public NativeIndexStatus getIndexStatus() {
        return indexStatus;
    }

    public float getProgress() {
        return progress;
    }
}
