/*
 * Serves a document's bytes from an application asset. It reopens the asset for each read and
 * caches the asset's length after the first successful measurement.
 */
package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document from the application's assets.
 */
public class AssetDataProvider extends ContextDataProvider {

    @NonNull private final String assetPath;
    /**
     * UNKNOWN_SIZE doubles as the marker for a length not yet measured.
     */
    private long size = UNKNOWN_SIZE;

    public AssetDataProvider(@NonNull String assetPath) {
        this.assetPath = assetPath;
    }

    @NonNull
    public String getAssetPath() {
        return assetPath;
    }

    @NonNull
    @Override
    public byte[] readBytes(long count, long position) {
        try (InputStream in = getContext().getAssets().open(assetPath)) {
            return StreamReads.read(in, count, position);
        } catch (IOException e) {
            // Read failures yield EMPTY_DATA instead of an exception.
            return EMPTY_DATA;
        }
    }

    @Override
    public long getSize() {
        if (size == UNKNOWN_SIZE) {
            try (InputStream in = getContext().getAssets().open(assetPath)) {
                size = StreamReads.length(in);
            } catch (IOException e) {
                // A failure is not cached, so the next call measures again.
                return UNKNOWN_SIZE;
            }
        }
        return size;
    }

    @NonNull
    @Override
    public String getDocumentId() {
        return "asset:" + assetPath;
    }

    @Nullable
    @Override
    public String getFilePath() {
        // Assets have no file path, so DocumentSource.getFileUri returns null for this provider
        // and isSerializable is false.
        return null;
    }

    @Override
    public void release() {
    }
}
