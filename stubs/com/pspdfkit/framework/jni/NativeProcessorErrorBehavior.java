// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** What a processing job does after an error. */
public enum NativeProcessorErrorBehavior {
    STOP_PROCESSING
}
