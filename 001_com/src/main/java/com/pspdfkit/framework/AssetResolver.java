package com.pspdfkit.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves document Uris to file paths and names the viewer's own assets.
 */
public final class AssetResolver {

    private AssetResolver() {
    }

    /**
     * Returns the file path of a file Uri, or null when the Uri has no file behind it (content
     * Uris are then read through the content resolver).
     */
    @Nullable
    public static String resolvePath(@NonNull Context context, @NonNull Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Replaces the characters that file systems refuse in names ({@code / \ : * ? " < > |} and
     * control characters) by underscores.
     */
    @NonNull
    public static String sanitizeFileName(@NonNull String fileName) {
        return fileName.replaceAll("[/\\\\:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** Creates an empty file with the extension in the cache directory; null when it cannot be created. */
    @Nullable
    public static String createTempFilePath(@NonNull Context context, @NonNull String extension) {
        try {
            return File.createTempFile("temp", "." + extension, context.getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies everything the input gives to the output; neither is closed. */
    public static void copyStream(@NonNull InputStream input, @NonNull OutputStream output) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    /**
     * Returns the path, inside the application's assets, of one of the viewer's own assets.
     */
    @NonNull
    public static String resolveAssetPath(@NonNull String assetName) {
        return assetName;
    }
}
