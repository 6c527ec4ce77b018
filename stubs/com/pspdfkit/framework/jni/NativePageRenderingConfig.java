// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Options of one page rendering. PDFBox draws the page with its annotations as they appear, so the
 * stand-in reads only the background colour.
 */
public final class NativePageRenderingConfig {

    final int backgroundColor;

    public NativePageRenderingConfig(int backgroundColor, boolean flag1, @Nullable ArrayList<Integer> annotationIds,
                                     @Nullable ArrayList<NativeAnnotationType> annotationTypes, boolean drawFormFields,
                                     boolean drawAnnotations, boolean flag6, boolean flag7, byte byte8, boolean flag9,
                                     boolean hasAlpha, boolean flag11) {
        this.backgroundColor = backgroundColor;
    }
}
