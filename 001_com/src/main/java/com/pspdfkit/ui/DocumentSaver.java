package com.pspdfkit.ui;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.SaveOptions;

import java.io.IOException;
import java.util.Set;

/**
 * What the document editor offers to save its edits: the edited document written to a file, all of
 * it or some of its pages.
 */
public interface DocumentSaver {

    /** The document being edited. */
    @NonNull
    PdfDocument getDocument();

    /** Writes the edited document to the path; false when it could not be written. */
    boolean saveDocument(@NonNull String path, @NonNull SaveOptions saveOptions) throws IOException;

    /** Writes the pages with these indexes of the edited document to the path. */
    boolean saveDocumentPages(@NonNull Set<Integer> pageIndexes, @NonNull String path, @NonNull SaveOptions saveOptions) throws IOException;
}
