// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.Set;

/** What to print of a document and how; {@link NativePrintProcessor} refuses to print it. */
public final class NativePrintConfiguration {

    @NonNull final NativeDocument document;

    private NativePrintConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativePrintConfiguration create(@NonNull NativeDocument document) {
        return new NativePrintConfiguration(document);
    }

    public void setPagesToPrint(@NonNull Set<Integer> pages) {
    }

    public void setMediaSize(int width, int height) {
    }

    public void setDensity(int dpi) {
    }

    public void setMonochrome(boolean monochrome) {
    }

    public void setPreview(boolean preview) {
    }

    public void setCache(@NonNull NativePageCache cache) {
    }
}
