/*
 * Checks whether a chosen destination Uri can be written and asks before overwriting it. The Uri
 * is resolved as a DocumentFile, falling back to a plain file path that is created if needed. The
 * callback then hears invalid, or valid for an empty file. A non-empty file instead gets a replace
 * prompt whose buttons call onCancel or onUriValid.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;

import com.box.androidsdk.preview.R;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;

import java.io.File;
import java.io.IOException;

final class UriValidatorImpl implements PSPDFDefaultDocumentEditorListener.UriValidator {

  private final DocumentEditorListener documentEditorListener;

  UriValidatorImpl(DocumentEditorListener documentEditorListener) {
    this.documentEditorListener = documentEditorListener;
  }

  @Override
  public void validateUri(@NonNull Context context, @NonNull Uri uri, @NonNull PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback) {
    DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
    // When the provider doesn't report a file, the Uri's path is used as a local file and created
    // if absent; failing to create it, or an IOException, reports invalid.
    if (!documentFile.isFile()) {
      // Fallback to file location if content provider is not supported.
      final File file = new File(uri.getPath());
      try {
        if (!file.exists() && !file.createNewFile()) {
          callback.onUriInvalid();
          return;
        }
      } catch (IOException ex) {
        callback.onUriInvalid();
        return;
      }
      documentFile = DocumentFile.fromFile(file);
    }
    if (documentFile.isFile() && documentFile.canWrite()) {
      final long length = documentFile.length();
      // Only non-empty files prompt; a zero-length file, such as one just created above, is
      // accepted at once.
      if (length > 0) {
        final String filename = documentFile.getName();
        String message = String.format(context.getResources().getString(R.string.pspdf__replace_file_message), filename);
        new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
            .setMessage(message)
            .setNegativeButton(android.R.string.cancel, new CancelClickListener(this, callback))
            .setPositiveButton(R.string.pspdf__replace, new ReplaceClickListener(this, callback))
            .setCancelable(true)
            .show();
      } else {
        // The file has no data, this is fine.
        callback.onUriValid();
      }
    } else {
      callback.onUriInvalid();
    }
  }
}
