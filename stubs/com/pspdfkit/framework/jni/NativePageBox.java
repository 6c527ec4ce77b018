// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** The page boxes a page is asked for. */
public enum NativePageBox {
    MEDIA_BOX,
    CROP_BOX
}
