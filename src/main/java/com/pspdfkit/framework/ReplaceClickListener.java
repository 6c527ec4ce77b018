/*
 * Dialog button handler for accepting an overwrite: any click calls the callback's onUriValid,
 * telling the caller the existing non-empty file may be replaced. UriValidatorImpl sets it as the
 * positive button of its replace prompt.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;

import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;

final class ReplaceClickListener implements DialogInterface.OnClickListener {

  private final PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback;
  private final UriValidatorImpl uriValidatorImpl;

  ReplaceClickListener(UriValidatorImpl uriValidatorImpl, PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback) {
    this.uriValidatorImpl = uriValidatorImpl;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    callback.onUriValid();
  }


}
