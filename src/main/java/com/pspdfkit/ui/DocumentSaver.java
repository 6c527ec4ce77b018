package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;

import java.util.HashSet;

/**
 * Writes the document being edited in the document editor, whole or only some of its pages, to a
 * file.
 */
public interface DocumentSaver {

    /** The document being edited. */
    @NonNull
    PdfDocument getDocument();

    /**
     * Writes the whole edited document to the file at path.
     *
     * @param securityOptions The security settings to write, from
     *                        {@code AnnotationProvider.prepareSaveOptions}, or {@code null} to keep the document's own.
     * @return Whether the file was written.
     */
    boolean saveDocument(@NonNull String path, @Nullable NativeDocumentSecurityOptions securityOptions);

    /**
     * Writes only the given pages (zero-based indexes) of the edited document to the file at path.
     *
     * @return Whether the file was written.
     */
    boolean saveDocumentPages(@NonNull HashSet<Integer> pages, @NonNull String path, @Nullable NativeDocumentSecurityOptions securityOptions);
}
