// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/** Passwords, key length, permissions and version a document is to be saved with. */
public final class NativeDocumentSecurityOptions {

    @Nullable final String userPassword;
    @Nullable final String ownerPassword;
    final int keyLength;
    @NonNull final EnumSet<NativeDocumentPermissions> permissions;
    @NonNull final NativePDFVersion pdfVersion;

    public NativeDocumentSecurityOptions(@Nullable String userPassword, @Nullable String ownerPassword, int keyLength,
                                         @NonNull EnumSet<NativeDocumentPermissions> permissions, @NonNull NativePDFVersion pdfVersion) {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.keyLength = keyLength;
        this.permissions = permissions;
        this.pdfVersion = pdfVersion;
    }
}
