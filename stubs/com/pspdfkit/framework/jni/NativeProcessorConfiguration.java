// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/** What {@link NativeProcessor} makes of a document: which pages go and what happens to annotations. */
public final class NativeProcessorConfiguration {

    @NonNull final NativeDocument document;
    @NonNull final Set<Integer> removedPages = new HashSet<>();
    boolean flattenAnnotations;
    boolean removeAnnotations;

    private NativeProcessorConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeProcessorConfiguration create(@NonNull NativeDocument document) {
        return new NativeProcessorConfiguration(document);
    }

    public void removePages(@NonNull Set<Integer> pages) {
        removedPages.addAll(pages);
    }

    /** Draws the annotations into the page content and removes them as annotations. */
    public void flattenAnnotations() {
        flattenAnnotations = true;
    }

    public void removeAnnotations() {
        removeAnnotations = true;
    }
}
