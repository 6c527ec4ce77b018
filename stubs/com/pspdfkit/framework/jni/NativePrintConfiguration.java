// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.Set;
import java.util.TreeSet;

/**
 * What to print of a document and how. {@link NativePrintProcessor} writes the chosen pages as
 * they are; size, density and colour are left to the print service, which scales and renders them.
 */
public final class NativePrintConfiguration {

    @NonNull final NativeDocument document;
    @NonNull final Set<Integer> pages = new TreeSet<>();

    private NativePrintConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativePrintConfiguration create(@NonNull NativeDocument document) {
        return new NativePrintConfiguration(document);
    }

    public void setPagesToPrint(@NonNull Set<Integer> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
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
