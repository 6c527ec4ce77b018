// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** How text is compared in a search. */
public enum NativeCompareOptionsFlags {
    CASE_INSENSITIVE,
    DIACRITIC_INSENSITIVE
}
