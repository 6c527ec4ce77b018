/*
 * Wraps one DocumentDataSource and forwards every call to it unchanged. It adds no caching or
 * checks, so each result and failure comes straight from the source.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DocumentDataSource;

/**
 * Hands a {@link DocumentDataSource} to the native layer, which reads documents, schemas and
 * images through it.
 */
public final class DataProviderAdapter {

    /**
     * Set once at construction; getDataProvider returns this same instance.
     */
    @NonNull private final DocumentDataSource dataProvider;

    public DataProviderAdapter(@NonNull DocumentDataSource dataProvider) {
        this.dataProvider = dataProvider;
    }

    @NonNull
    public DocumentDataSource getDataProvider() {
        return dataProvider;
    }

    @NonNull
    public byte[] read(long size, long offset) {
        // Size comes before offset, matching readBytes; any range limits are the source's.
        return dataProvider.readBytes(size, offset);
    }

    public long getSize() {
        return dataProvider.getSize();
    }

    @NonNull
    public String getUid() {
        return dataProvider.getDocumentId();
    }

    @Nullable
    public String getFilePath() {
        return dataProvider.getFilePath();
    }

    public void release() {
        dataProvider.release();
    }
}
