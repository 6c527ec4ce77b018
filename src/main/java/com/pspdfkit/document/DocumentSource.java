package com.pspdfkit.document;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DocumentDataSource;

/**
 * Where a document is read from: a {@link Uri} or a {@link DocumentDataSource}, with the password
 * and content signature to open it with.
 */
public final class DocumentSource {

    @Nullable private final Uri uri;
    @Nullable private final DocumentDataSource dataProvider;
    @Nullable private final String password;
    @Nullable private final String contentSignature;

    /**
     * Each constructor sets exactly one of uri and dataProvider and leaves the other null.
     */
    public DocumentSource(@NonNull Uri uri, @Nullable String password, @Nullable String contentSignature) {
        this.uri = uri;
        this.dataProvider = null;
        this.password = password;
        this.contentSignature = contentSignature;
    }

    public DocumentSource(@NonNull DocumentDataSource dataProvider, @Nullable String password, @Nullable String contentSignature) {
        this.uri = null;
        this.dataProvider = dataProvider;
        this.password = password;
        this.contentSignature = contentSignature;
    }

    public boolean isUriSource() {
        return uri != null;
    }

    @Nullable
    public Uri getUri() {
        return uri;
    }

    /**
     * Returns the Uri of a file-backed source: the source's Uri, or the file of its data provider.
     */
    @Nullable
    public Uri getFileUri() {
        // A Uri source returns its Uri as is, whatever its scheme.
        if (uri != null) {
            return uri;
        }
        // Reached only for data-provider sources, where the constructor has set dataProvider.
        String path = dataProvider.getFilePath();
        // Returns null when the data provider reports no file path.
        return path == null ? null : Uri.fromFile(new java.io.File(path));
    }

    @Nullable
    public DocumentDataSource getDataProvider() {
        return dataProvider;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getContentSignature() {
        return contentSignature;
    }

    /**
     * The title to give the document when saving, or null to keep its own.
     */
    @Nullable
    public String getTitle() {
        // Always null here.
        return null;
    }

    /**
     * Whether the source can be written back to: file Uris and file-backed data providers.
     */
    public boolean isSerializable() {
        Uri fileUri = getFileUri();
        // Only the "file" scheme counts, so a content Uri returns false. A data provider with a
        // file path passes, because Uri.fromFile builds a file Uri.
        return fileUri != null && "file".equals(fileUri.getScheme());
    }
}
