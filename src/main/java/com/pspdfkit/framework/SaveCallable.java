/*
 * Performs one save of a document to a destination Uri. DocumentEditorListener's file writer wraps
 * it in a Completable, which calls call() off the main thread. The save first saves the document
 * with its defaults, then gets a temporary path from the listener's temp file factory. It exports
 * into that path and passes the file to the URI saver. All three listener collaborators must be
 * set beforehand, and an IOException from any step propagates to the Completable's error path.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;

import com.pspdfkit.document.SaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.DocumentSaver;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.Callable;

final class SaveCallable implements Callable<Void> {
    /**
     * False when assertions are enabled for DocumentEditorListener, which turns on the three null
     * checks in save().
     */
    private static final boolean assertionsDisabled = (!DocumentEditorListener.class.desiredAssertionStatus());
    final PdfDocument document;
    final Context context;
    final DocumentSaver saver;
    final SaveOptions saveOptions;
    final HashSet selectedPages;
    final boolean exportSelected;
    final Uri destinationUri;
    final DocumentEditorListener listener;

    SaveCallable(DocumentEditorListener listener, PdfDocument document, Context context, DocumentSaver saver, SaveOptions saveOptions, HashSet selectedPages, boolean exportSelected, Uri destinationUri) {
        this.listener = listener;
        this.document = document;
        this.context = context;
        this.saver = saver;
        this.saveOptions = saveOptions;
        this.selectedPages = selectedPages;
        this.exportSelected = exportSelected;
        this.destinationUri = destinationUri;
    }

    private Void save() throws IOException {
        if (!(assertionsDisabled || this.listener.tempFileFactory != null)) {
            throw new AssertionError();
        } else if (!(assertionsDisabled || this.listener.exporter != null)) {
            throw new AssertionError();
        } else if (!(assertionsDisabled || this.listener.uriSaver != null)) {
            throw new AssertionError();
        }
        this.document.saveWithDefaults();
        String outputPath = this.listener.tempFileFactory.createTempFile(this.context);
        try {
            this.listener.exporter.export(this.saver, this.document, this.saveOptions, outputPath, this.selectedPages, this.exportSelected);
            this.listener.uriSaver.save(this.context, outputPath, this.destinationUri);
        } finally {
            // Runs on success and failure alike; after a rename move the file is already gone, so
            // delete simply returns false.
            new File(outputPath).delete();
        }
        return null;
    }

    @Override
    public final Void call() throws Exception {
        return save();
    }
}
