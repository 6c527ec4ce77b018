// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** Kinds of processing errors. */
public enum NativeProcessorErrorType {
    /** The stand-in engine does not do this job. */
    UNSUPPORTED,
    /** The document could not be read or the result not written. */
    IO_ERROR
}
