package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.SharingOptionsDialog;

/**
 * Forwards the dialog's options to ShareRequest.share, the same as ShareRequest$1.
 */
final class ShareRequest$2 implements SharingOptionsDialog.SharingListener {
    final ShareRequest request;

    /*package*/ ShareRequest$2(final ShareRequest request) {
        this.request = request;
    }

    @Override
    public final void onShare(@NonNull final SharingOptions sharingOptions) {
        request.share(sharingOptions);
    }
}
