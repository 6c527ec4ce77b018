// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** Index states of a document; the same order as {@code library.IndexProgress.IndexStatus}. */
public enum NativeIndexStatus {
    UNKNOWN,
    QUEUED,
    PARTIAL,
    PARTIAL_AND_INDEXING,
    FINISHED
}
