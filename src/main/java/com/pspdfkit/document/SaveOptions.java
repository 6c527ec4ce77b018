/*
 * Mutable options handed to the document's save and export calls: title, permission set, linearize
 * flag and PDF version. The constructor and setVersion replace null with defaults, so the version
 * getter never returns null.
 */
package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

public class SaveOptions {
    @Nullable
    private String title;
    @NonNull
    private EnumSet<DocumentPermission> permissions;
    private boolean linearized;
    @NonNull
    private PdfVersion version;

    public SaveOptions(@Nullable String title, @NonNull EnumSet<DocumentPermission> permissions, boolean linearized, @Nullable PdfVersion version) {
        this.title = title;
        // A null set becomes an empty set, meaning no permissions are granted.
        this.permissions = permissions != null ? permissions : EnumSet.noneOf(DocumentPermission.class);
        this.linearized = linearized;
        // A null version falls back to PDF_1_7, the same default setVersion uses.
        this.version = version != null ? version : PdfVersion.PDF_1_7;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getTitle() {
        return this.title;
    }

    public void setPermissions(@NonNull EnumSet<DocumentPermission> permissions) {
        this.permissions = permissions;
    }

    @NonNull
    public EnumSet<DocumentPermission> getPermissions() {
        // Returns the stored set itself, so changes to it change these options.
        return this.permissions;
    }

    public void setLinearized(boolean linearized) {
        this.linearized = linearized;
    }

    public boolean isLinearized() {
        return this.linearized;
    }

    public void setVersion(@Nullable PdfVersion version) {
        this.version = version != null ? version : PdfVersion.PDF_1_7;
    }

    @NonNull
    public PdfVersion getVersion() {
        return this.version;
    }
}
