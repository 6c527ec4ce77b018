package com.pspdfkit.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

    /**
     * Returns the path, inside the application's assets, of one of the viewer's own assets.
     */
    @NonNull
    public static String resolveAssetPath(@NonNull String assetName) {
        return assetName;
    }
}
