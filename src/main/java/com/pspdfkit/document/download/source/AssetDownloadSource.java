package com.pspdfkit.document.download.source;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>A {@link DownloadSource} which loads a PDF document from the application's assets. It provides
 * a solution for using documents from assets with APIs requiring a download source.</p>
 */
public class AssetDownloadSource implements DownloadSource {

    @NonNull
    private final Context appContext;
    @NonNull
    private final String assetPath;

    /**
     * <p>Construct a new asset download source, using the provided context. The assetPath must
     * point to a valid PDF document.
     *
     * @param context   The application or activity context.
     * @param assetPath The path of the PDF document inside the assets.
     */
    public AssetDownloadSource(@NonNull final Context context, @NonNull final String assetPath) {
        // Only the application context is kept, so an activity passed in is not retained by this
        // source.
        this.appContext = context.getApplicationContext();
        this.assetPath = assetPath;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Each call opens a new stream from the assets; the caller owns it and must close it.
        return appContext.getAssets().open(this.assetPath);
    }

    @Override
    public long getLength() {
        InputStream stream = null;
        try {
            // The asset is opened only to read its available byte count, and this stream is closed
            // afterwards.
            stream = appContext.getAssets().open(this.assetPath);
            return ((AssetManager.AssetInputStream) stream).available();
        } catch (Exception e) {
            // Any failure, including a stream that is not an AssetInputStream, reports the length
            // as unknown.
            return DownloadSource.UNKNOWN_LENGTH;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @NonNull
    public String getAssetPath() {
        return assetPath;
    }

    @Override
    public String toString() {
        Uri assetUri = new Uri.Builder()
                .scheme("file")
                .authority("android_asset")
                .path(assetPath)
                .build();
        return "AssetDownloadSource: " + assetUri.toString();
    }
}
