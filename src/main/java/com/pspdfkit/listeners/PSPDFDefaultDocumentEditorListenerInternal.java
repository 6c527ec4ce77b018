/*
 * Supplies the four default collaborators that PSPDFDefaultDocumentEditorListener.Builder copies
 * in setDefaultDocumentEditorListenerImpl.
 */
package com.pspdfkit.listeners;

import android.support.annotation.NonNull;

public interface PSPDFDefaultDocumentEditorListenerInternal {
    @NonNull PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder();

    @NonNull PSPDFDefaultDocumentEditorListener.UriValidator getUriValidator();

    @NonNull PSPDFDefaultDocumentEditorListener.DocumentFileWriter getDocumentFileWriter();

    @NonNull PSPDFDefaultDocumentEditorListener.ProgressFeedback getProgressFeedback();
}
