// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** The line rectangles (PDF coordinates) of a run of page text. */
public final class NativeTextRange {

    @NonNull private final List<RectF> rects;

    NativeTextRange(@NonNull List<RectF> rects) {
        this.rects = rects;
    }

    @NonNull
    public List<RectF> getRects() {
        return new ArrayList<>(rects);
    }
}
