package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

import java.util.HashSet;
import java.util.Set;

/**
 * What {@link PdfProcessor} makes of a document: which pages to leave out and what to do with the
 * annotations.
 */
public final class ProcessorConfiguration {

    /** What happens to the annotations of the processed document. */
    public enum ProcessorOptionsBuilder {
        /** Annotations stay annotations. */
        KEEP,
        /** Annotations are drawn into the page content. */
        FLATTEN,
        /** Annotations are left out. */
        DELETE
    }

    @NonNull final PdfDocument document;
    /**
     * Without a call to setProcessorType, annotations are kept.
     */
    @NonNull ProcessorOptionsBuilder processorType = ProcessorOptionsBuilder.KEEP;
    /**
     * Package-visible so the processor can read it; indexes are not checked against the page count
     * here.
     */
    @NonNull final Set<Integer> removedPages = new HashSet<>();

    public ProcessorConfiguration(@NonNull PdfDocument document) {
        this.document = document;
    }

    @NonNull
    public ProcessorConfiguration setProcessorType(@NonNull ProcessorOptionsBuilder processorType) {
        this.processorType = processorType;
        return this;
    }

    /** Leaves out the pages with these indexes. */
    @NonNull
    public ProcessorConfiguration removePages(@NonNull Set<Integer> pageIndexes) {
        // Calls add up rather than replace each other, and a repeated index counts once.
        removedPages.addAll(pageIndexes);
        return this;
    }
}
