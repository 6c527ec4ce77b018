// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** Border styles; the same order as {@code annotations.BorderStyle}. */
public enum NativeAnnotationBorderStyle {
    NONE,
    SOLID,
    DASHED,
    BEVELED,
    INSET,
    UNDERLINE,
    UNKNOWN
}
