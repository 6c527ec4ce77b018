/*
 * Routes the three document-editor events (done, export pages, file-chooser result) to replaceable
 * handlers whose defaults drive saving. A default handler either shows a save/save-as popup, saves
 * in place, or launches the Storage Access Framework chooser. The chooser's result must be passed
 * back into onFileChooserResult with the same request code, where the destination URI is validated
 * and then saved. Each save goes through saveDocument: it shows progress, builds SaveOptions and
 * hands the write to a DocumentFileWriter, whose callback dismisses progress or shows an error.
 * The four collaborators are fixed at creation by Builder, while the three handlers can be swapped
 * later.
 */
package com.pspdfkit.listeners;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.SaveOptions;
import com.pspdfkit.framework.DocumentEditorListener;
import com.pspdfkit.ui.DocumentSaver;

import java.util.HashSet;

/**
 * Use {@link Builder} to create instances of this class.
 */
public class PSPDFDefaultDocumentEditorListener implements PSPDFDocumentEditorListener {

    /**
     * Creates document save options based on PdfDocument.
     */
    public interface DocumentSaveOptionsBuilder {
        /**
         * Called on every save, just before the file writer runs, so the options can reflect the
         * document's state at that moment.
         */
        @NonNull
        SaveOptions getDocumentSaveOptions(@NonNull PdfDocument document);
    }

    /**
     * Carries the UI of a save: saveDocument shows the indeterminate dialog first and then calls
     * dismiss on success or showErrorDialog on failure; showErrorDialog is also used when a
     * destination URI is rejected.
     */
    public interface ProgressFeedback {
        void showIndeterminateProgressDialog(@NonNull Context context, @StringRes int messageId);
        void showErrorDialog(@NonNull Context context, @StringRes int messageId);
        void dismiss();
    }
    
    /**
     * Success dismisses progress and reports the destination to the editor callback; error only
     * shows a dialog and does not reach the editor callback.
     */
    public interface DocumentFileWriterCallback {
        void onDocumentFileWriteSuccess();
        void onDocumentFileWriteError();
    }
    
    /**
     * selectedPages is null with copySelectedPages false for an in-place save; after a chooser
     * result it is the passed page set, and copySelectedPages is true only for the export request
     * code.
     */
    public interface DocumentFileWriter {
        void writeFile(
                @NonNull Context context,
                @NonNull DocumentSaver documentSaver,
                @NonNull SaveOptions saveOptions,
                @Nullable HashSet<Integer> selectedPages,
                @NonNull Uri destinationUri,
                boolean copySelectedPages,
                @NonNull DocumentFileWriterCallback callback
        );
    }

    /**
     * Strategy behind onDone; the default either offers a save/save-as popup or saves to the
     * document's current URI.
     */
    public interface OnDoneHandler {
        void onDone(
                @NonNull Context context,
                @NonNull DocumentSaver documentSaver,
                @NonNull View sourceAnchor,
                boolean allowSaveAs,
                @NonNull PSPDFDocumentEditorListenerCallback callback);
    }

    public interface OnExportHandler {
        void onExportPages(
                @NonNull Context context,
                @NonNull DocumentSaver documentSaver,
                @NonNull HashSet<Integer> pagesToExport,
                @NonNull PSPDFDocumentEditorListenerCallback callback);
    }

    /**
     * Strategy behind onFileChooserResult; the default validates the URI and, if valid, saves to
     * it.
     */
    public interface OnFileChooserResultHandler {
        void onFileChooserResult(
                @NonNull Context context,
                @NonNull DocumentSaver documentEditor, @NonNull Uri destinationUri,
                @NonNull HashSet<Integer> pagesToExport,
                int requestCode,
                @NonNull PSPDFDocumentEditorListenerCallback callback);
    }


    /**
     * The default result handler reacts to each answer: valid starts the save, invalid shows an
     * error dialog, cancel does nothing.
     */
    public interface UriValidator {
        void validateUri(
                @NonNull Context context,
                @NonNull Uri destinationUri,
                @NonNull UriValidatorCallback callback);
    }

    public interface UriValidatorCallback {
        void onUriValid();
        void onUriInvalid();
        void onCancel();
    }

    /**
     * Use {@link Builder} to create instances of this class.
     */
    private PSPDFDefaultDocumentEditorListener() {}

    /**
     * All four collaborators start from the defaults set in the constructor, and each setter
     * replaces one of them. setDefaultDocumentEditorListenerImpl replaces all four at once, so
     * calling it after a single setter discards that setter's value.
     */
    public static class Builder {
        @NonNull private DocumentSaveOptionsBuilder documentSaveOptionsBuilderParam;
        @NonNull private UriValidator uriValidatorParam;
        @NonNull private DocumentFileWriter documentFileWriterParam;
        @NonNull private ProgressFeedback progressFeedbackParam;

        public Builder() {
            // Preset the arguments to default values.
            setDefaultDocumentEditorListenerImpl(new DocumentEditorListener.Builder().create());
        }

        @NonNull
        public Builder setDefaultDocumentEditorListenerImpl(@NonNull PSPDFDefaultDocumentEditorListenerInternal defaultDocumentEditorListenerImpl) {
            documentSaveOptionsBuilderParam = defaultDocumentEditorListenerImpl.getDocumentSaveOptionsBuilder();
            uriValidatorParam = defaultDocumentEditorListenerImpl.getUriValidator();
            documentFileWriterParam = defaultDocumentEditorListenerImpl.getDocumentFileWriter();
            progressFeedbackParam = defaultDocumentEditorListenerImpl.getProgressFeedback();
            return this;
        }

        @NonNull
        public Builder setDocumentSaveOptionsBuilder(@NonNull DocumentSaveOptionsBuilder documentSaveOptionsBuilder) {
            documentSaveOptionsBuilderParam = documentSaveOptionsBuilder;
            return this;
        }

        @NonNull
        public Builder setUriValidator(@NonNull UriValidator uriValidator) {
            uriValidatorParam = uriValidator;
            return this;
        }

        @NonNull
        public Builder setDocumentFileWriter(@NonNull DocumentFileWriter documentFileWriter) {
            documentFileWriterParam = documentFileWriter;
            return this;
        }

        @NonNull
        public Builder setProgressFeedback(@NonNull ProgressFeedback progressFeedback) {
            progressFeedbackParam = progressFeedback;
            return this;
        }

        /**
         * Copies the current references into a new listener, so later builder changes do not
         * affect instances already created.
         */
        public PSPDFDefaultDocumentEditorListener create() {
            return new PSPDFDefaultDocumentEditorListener()
                    .setDocumentSaveOptionsBuilder(documentSaveOptionsBuilderParam)
                    .setUriValidator(uriValidatorParam)
                    .setDocumentFileWriter(documentFileWriterParam)
                    .setProgressFeedback(progressFeedbackParam);
        }
    }

    @NonNull
    public OnDoneHandler getOnDoneHandler() {
        return onDoneHandler;
    }

    /**
     * Unlike the four collaborators, handlers can be replaced after creation; a custom handler
     * gets only the event arguments, not the private save helpers.
     */
    @NonNull
    public PSPDFDefaultDocumentEditorListener setOnDoneHandler(@NonNull OnDoneHandler onDoneHandler) {
        this.onDoneHandler = onDoneHandler;
        return this;
    }

    /**
     * The default handlers are inner classes that read uriValidator, progressFeedback and the
     * other collaborators when they run, not when they are created, so initializing them before
     * create() assigns those fields works.
     */
    @NonNull private OnDoneHandler onDoneHandler = getDefaultOnDoneHandler();

    @NonNull
    public OnExportHandler getOnExportHandler() {
        return onExportHandler;
    }

    @NonNull
    public PSPDFDefaultDocumentEditorListener setOnExportHandler(@NonNull OnExportHandler onExportHandler) {
        this.onExportHandler = onExportHandler;
        return this;
    }

    @NonNull private OnExportHandler onExportHandler = getDefaultOnExportHandler();

    @NonNull
    public OnFileChooserResultHandler getOnFileChooserResultHandler() {
        return onFileChooserResultHandler;
    }

    @NonNull
    public PSPDFDefaultDocumentEditorListener setOnFileChooserResultHandler(@NonNull OnFileChooserResultHandler onFileChooserResultHandler) {
        this.onFileChooserResultHandler = onFileChooserResultHandler;
        return this;
    }

    @NonNull private OnFileChooserResultHandler onFileChooserResultHandler = getDefaultOnFileChooserResultHandler();

    @NonNull
    public DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder() {
        return documentSaveOptionsBuilder;
    }

    @NonNull
    public UriValidator getUriValidator() {
        return uriValidator;
    }

    @NonNull
    public DocumentFileWriter getDocumentFileWriter() {
        return documentFileWriter;
    }

    @NonNull
    public ProgressFeedback getProgressFeedback() {
        return progressFeedback;
    }

    /**
     * Assigned only through the private setters that Builder.create() calls, once each per
     * instance.
     */
    @NonNull private DocumentSaveOptionsBuilder documentSaveOptionsBuilder;
    @NonNull private UriValidator uriValidator;
    @NonNull private DocumentFileWriter documentFileWriter;
    @NonNull private ProgressFeedback progressFeedback;

    @Override
    public void onDone(
            @NonNull Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull View sourceAnchor,
            boolean allowSaveAs,
            @NonNull PSPDFDocumentEditorListenerCallback callback) {
        onDoneHandler.onDone(context, documentSaver, sourceAnchor, allowSaveAs, callback);
    }

    @Override
    public void onExportPages(
            @NonNull Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull HashSet<Integer> pagesToExport,
            @NonNull PSPDFDocumentEditorListenerCallback callback) {
        onExportHandler.onExportPages(context, documentSaver, pagesToExport, callback);
    }

    /**
     * The default result handler assumes a URI from the Storage Access Framework chooser, which
     * needs API 19.
     */
    @Override
    @TargetApi(19)
    public void onFileChooserResult(
            @NonNull Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull Uri destinationUri,
            @NonNull HashSet<Integer> pagesToExport,
            int requestCode,
            @NonNull PSPDFDocumentEditorListenerCallback callback) {
        onFileChooserResultHandler.onFileChooserResult(
                context, documentSaver, destinationUri, pagesToExport, requestCode, callback);
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setDocumentSaveOptionsBuilder(@NonNull DocumentSaveOptionsBuilder documentSaveOptionsBuilder) {
        this.documentSaveOptionsBuilder = documentSaveOptionsBuilder;
        return this;
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setUriValidator(@NonNull UriValidator uriValidator) {
        this.uriValidator = uriValidator;
        return this;
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setDocumentFileWriter(@NonNull DocumentFileWriter documentFileWriter) {
        this.documentFileWriter = documentFileWriter;
        return this;
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setProgressFeedback(@NonNull ProgressFeedback progressFeedback) {
        this.progressFeedback = progressFeedback;
        return this;
    }

    private OnDoneHandler getDefaultOnDoneHandler() {
        return new OnDoneHandler() {
            @Override
            public void onDone(
                    @NonNull Context context,
                    @NonNull DocumentSaver documentSaver,
                    @NonNull View sourceAnchor,
                    boolean allowSaveAs,
                    @NonNull PSPDFDocumentEditorListenerCallback callback) {

                // Only on KitKat devices and up we have the Storage Access Framework.
                if (Build.VERSION.SDK_INT >= 19 && allowSaveAs) {
                    showDefaultDocumentSaveOptions(context, documentSaver, sourceAnchor, callback);
                } else {

                    // Otherwise we can only save to the already opened file.
                    if (documentSaver.getDocument().getFirstUri() != null) {
                        // With no first URI there is nowhere to save, so nothing happens and the
                        // callback is never called.
                        saveDocument(context, documentSaver, callback);
                    }
                }
            }
        };
    }

    private OnExportHandler getDefaultOnExportHandler() {
        return new OnExportHandler() {
            @Override
            public void onExportPages(@NonNull Context context, @NonNull DocumentSaver documentSaver, @NonNull HashSet<Integer> pagesToExport, @NonNull PSPDFDocumentEditorListenerCallback callback) {
                // Only launches the chooser; pagesToExport and callback are not used here, so
                // whoever receives the activity result must pass the pages and callback again to
                // onFileChooserResult with request code 998.
                openFileChooser(context, PSPDFDocumentEditorListener.EXPORT_FILE_CHOOSER_REQUEST_CODE);
            }
        };
    }

    private OnFileChooserResultHandler getDefaultOnFileChooserResultHandler() {
        return new OnFileChooserResultHandler() {
            @Override
            public void onFileChooserResult(
                    @NonNull final Context context,
                    @NonNull final DocumentSaver documentEditor,
                    @NonNull final Uri destinationUri,
                    @NonNull final HashSet<Integer> pagesToExport,
                    final int requestCode,
                    @NonNull final PSPDFDocumentEditorListenerCallback callback) {

                // Validation answers through the callback, possibly later, so every argument is
                // final and captured.
                uriValidator.validateUri(context, destinationUri, new UriValidatorCallback() {
                    @Override
                    public void onUriInvalid() {
                        // No save is attempted for a rejected URI.
                        progressFeedback.showErrorDialog(context, R.string.pspdf__document_edit_not_supported);
                    }

                    @Override
                    public void onUriValid() {
                        // Save the document to the selected file.
                        boolean isExporting = (requestCode == PSPDFDocumentEditorListener.EXPORT_FILE_CHOOSER_REQUEST_CODE);
                        // Example: request code 998 gives isExporting true and the exporting
                        // message; 999 gives false, so pagesToExport is still passed but
                        // copySelectedPages is false.
                        saveDocument(context, documentEditor, destinationUri, pagesToExport, isExporting, callback);
                    }

                    @Override
                    public void onCancel() {
                        // Do nothing.
                    }
                });
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showDefaultDocumentSaveOptions(
            @NonNull final Context context,
            @NonNull final DocumentSaver documentEditor,
            @NonNull View sourceAnchor,
            @NonNull final PSPDFDocumentEditorListenerCallback callback) {
        // The popup uses the anchor's context, while saving and the chooser use the context that
        // was passed in.
        PopupMenu popup = new PopupMenu(sourceAnchor.getContext(), sourceAnchor);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.pspdf__menu_document_editor_save) {
                    saveDocument(context, documentEditor, callback);
                } else if (item.getItemId() == R.id.pspdf__menu_document_editor_save_as) {
                    // Save-as goes through the chooser with request code 999, so its result later
                    // arrives in onFileChooserResult and is handled as a plain save.
                    openFileChooser(context, SAVE_FILE_CHOOSER_REQUEST_CODE);
                }
                return false;
            }
        });


        // The inflated menu must contain the two item ids checked above; any other item is
        // ignored.
        popup.inflate(R.menu.pspdf__menu_document_editor_save);
        popup.show();
    }

    /**
     * Opens the save/export file chooser of the Storage Access Framework.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void openFileChooser(
            @NonNull Context context,
            int requestCode) {

        // Requires the context to be an AppCompatActivity, otherwise the cast throws
        // ClassCastException; the result arrives in that activity's onActivityResult with the
        // given request code.
        AppCompatActivity appCompatActivity = (AppCompatActivity)context;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Create a file with the requested MIME type.
        intent.setType("application/pdf");

        appCompatActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Save the document to its existing path without asking for a file selection via the FileChooser.
     */
    @MainThread
    private void saveDocument(
            @NonNull final Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull final PSPDFDocumentEditorListenerCallback callback) {

        // The document's first URI is the destination; if it is null this is a silent no-op, with
        // no progress shown and no callback.
        Uri uri = documentSaver.getDocument().getFirstUri();
        if (uri != null) {
            // A null page set and a false copy flag mark this as an in-place save.
            saveDocument(context, documentSaver, uri, null, false, callback);
        }
    }

    /**
     * Save the document to a new path.
     * @param destinationUri The uri of the file to save to.
     * @param selectedPages The pages to export.
     * @param copySelectedPages Whether this save is an export of the selected pages.
     */
    @MainThread
    private void saveDocument(
            @NonNull final Context context,
            @NonNull DocumentSaver documentSaver,
            @NonNull final Uri destinationUri,
            @Nullable final HashSet<Integer> selectedPages,
            final boolean copySelectedPages,
            @NonNull final PSPDFDocumentEditorListenerCallback callback) {

        // Progress is shown before the writer starts; for example, copySelectedPages true selects
        // pspdf__exporting and false selects pspdf__saving.
        progressFeedback.showIndeterminateProgressDialog(
                context,
                copySelectedPages ? R.string.pspdf__exporting : R.string.pspdf__saving);

        // Get the document handle.
        PdfDocument document = documentSaver.getDocument();

        // Modify the save options as desired to fit the use case
        SaveOptions options = documentSaveOptionsBuilder.getDocumentSaveOptions(document);

        // The writer may finish later, which is why destinationUri, context and callback are final
        // for use in the anonymous callback.
        documentFileWriter.writeFile(context, documentSaver, options, selectedPages, destinationUri, copySelectedPages,
                new DocumentFileWriterCallback() {
                    @Override
                    public void onDocumentFileWriteSuccess() {
                        progressFeedback.dismiss();
                        // Reports the URI actually written; for an in-place save this is the
                        // document's first URI.
                        callback.onFileWriteComplete(destinationUri);
                    }

                    @Override
                    public void onDocumentFileWriteError() {
                        // On failure only the error dialog is shown, and onFileWriteComplete is
                        // not called.
                        progressFeedback.showErrorDialog(context, R.string.pspdf__document_could_not_be_saved);
                    }
                });
    }
}
