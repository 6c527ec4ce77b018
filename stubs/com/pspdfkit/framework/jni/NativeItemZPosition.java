// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** Where an item goes on a new page; the same order as {@code processor.WatermarkLayer}. */
public enum NativeItemZPosition {
    FOREGROUND,
    BACKGROUND
}
