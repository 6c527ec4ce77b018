/*
 * Receives the destination URI after a successful document write.
 */
package com.pspdfkit.listeners;

import android.net.Uri;
import android.support.annotation.NonNull;

public interface PSPDFDocumentEditorListenerCallback {
    void onFileWriteComplete(@NonNull Uri overWrittenUri);
}
