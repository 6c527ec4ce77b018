/*
 * Dialog button handler for declining an overwrite: any click calls the callback's onCancel,
 * whatever dialog or button is passed in. UriValidatorImpl sets it as the negative button of its
 * replace prompt.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;

import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;

final class CancelClickListener implements DialogInterface.OnClickListener {

  private final PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback;
  private final UriValidatorImpl uriValidatorImpl;

  CancelClickListener(UriValidatorImpl uriValidatorImpl, PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback) {
    this.uriValidatorImpl = uriValidatorImpl;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    callback.onCancel();
  }

}
