package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

/**
 * Answers what the licence allows. No licence key is set up in this library, so every licensed
 * feature is refused: annotation editing, full-text search, the document editor and document
 * processing. Viewing documents needs no licence and is not asked about here.
 */
public final class AnnotationConfigChecker {

    /** Forgets any state; the answers stay the same. */
    public void reset() {
    }

    /**
     * The isAnnotation checks below all return this answer, so they change together.
     */
    public boolean allowsAnnotationEditing() {
        return false;
    }

    public boolean hasFullTextSearch() {
        return false;
    }

    public boolean isDocumentEditorLicensed() {
        return false;
    }

    /** Opening notes read-only, where their editing is not allowed. */
    public boolean isNoteViewingEnabled() {
        return false;
    }

    public boolean isDocumentProcessingEnabled() {
        return false;
    }

    /** Annotation editing is unlicensed, so it is off whatever the configuration says. */
    public boolean isAnnotationEditingEnabled(@NonNull Context context, @NonNull PSPDFConfiguration configuration) {
        return allowsAnnotationEditing();
    }

    public boolean isAnnotationTypeEnabled(@NonNull AnnotationEditingConfiguration configuration, @NonNull AnnotationType type) {
        // The configuration and type are not consulted; every type gets the same answer.
        return allowsAnnotationEditing();
    }

    public boolean isAnnotationTypeEnabled(@NonNull Context context, @NonNull PSPDFConfiguration configuration, @NonNull AnnotationType type) {
        // As above, the arguments are not consulted.
        return allowsAnnotationEditing();
    }
}
