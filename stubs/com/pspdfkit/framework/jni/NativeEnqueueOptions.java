// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** Options for queueing documents in a library; callers pass none. */
public enum NativeEnqueueOptions {
}
