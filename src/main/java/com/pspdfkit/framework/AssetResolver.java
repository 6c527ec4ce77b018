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
        // A Uri without a scheme is taken as a bare path; content and any other scheme give null.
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
        // In the Java string, four backslashes make one escaped backslash in the regex, and
        // \p{Cntrl} covers ASCII 0 to 31 and 127. For example "a/b:c" becomes "a_b_c", and an
        // empty name stays empty.
        return fileName.replaceAll("[/\\\\:*?\"<>|\\p{Cntrl}]", "_");
    }

    /**
     * Returns the path, inside the application's assets, of one of the viewer's own assets.
     */
    @NonNull
    public static String resolveAssetPath(@NonNull String assetName) {
        // Names are already paths relative to the assets root, so they are returned unchanged.
        return assetName;
    }

    /**
     * Creates a new empty file with the given extension in the application's cache folder and
     * returns its path, or null if it could not be created.
     */
    @Nullable
    public static String createTempFilePath(@NonNull Context context, @NonNull String extension) {
        try {
            // The extension comes without its dot, so "pdf" gives a name like "export123.pdf".
            // Random characters keep names apart, and the file stays until someone deletes it.
            return File.createTempFile("export", "." + extension, context.getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies everything from input to output; neither stream is closed.
     */
    public static void copyStream(@NonNull InputStream input, @NonNull OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // A read may return fewer bytes than the buffer holds, so only that many are written, and
        // only -1 ends the loop.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        output.flush();
    }
}
