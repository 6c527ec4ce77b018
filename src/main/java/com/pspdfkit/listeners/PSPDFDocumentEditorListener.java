package com.pspdfkit.listeners;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.ui.DocumentSaver;

import java.util.HashSet;

/**
 * Host-side hook for finishing, saving and exporting a document edited through a DocumentSaver.
 */
public interface PSPDFDocumentEditorListener {

    /**
     * Both codes reach the host activity's onActivityResult and must be passed back unchanged to
     * onFileChooserResult so export and save can be told apart.
     */
    int EXPORT_FILE_CHOOSER_REQUEST_CODE = 998;
    int SAVE_FILE_CHOOSER_REQUEST_CODE = 999;

    /**
     * Called when editing on a {@link DocumentSaver} is done.
     */
    void onDone(
            @NonNull Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull View sourceAnchor,
            boolean allowSaveAs,
            @NonNull PSPDFDocumentEditorListenerCallback callback);

    /**
     * Called when pages of a {@link DocumentSaver} should be exported.
     */
    void onExportPages(
            @NonNull Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull HashSet<Integer> pagesToExport,
            @NonNull PSPDFDocumentEditorListenerCallback callback);

    /**
     * Called with the destination chosen in the file chooser.
     */
    void onFileChooserResult(
            @NonNull Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull Uri destinationUri,
            @NonNull HashSet<Integer> pagesToExport,
            int requestCode,
            @NonNull PSPDFDocumentEditorListenerCallback callback);
}
