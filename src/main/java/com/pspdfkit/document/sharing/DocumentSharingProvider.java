package com.pspdfkit.document.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the files of the shared file directory (exported documents, camera pictures) to other
 * applications through content Uris. The application declares it in its manifest under the
 * authority {@link #getDocumentProviderAuthority(Context)}, with {@code grantUriPermissions}.
 */
public class DocumentSharingProvider extends ContentProvider {

    /** The sub-directory of the cache directory that holds the shared files. */
    private static final String SHARED_DIRECTORY = "shared_documents";

    @NonNull
    public static String getDocumentProviderAuthority(@NonNull Context context) {
        // Must match the authority declared in the manifest, or checkProviderConfiguration throws
        // and no Uri made here resolves.
        return context.getPackageName() + ".documentsharing";
    }

    @NonNull
    public static File getSharedFileDirectory(@NonNull Context context) {
        return new File(context.getCacheDir(), SHARED_DIRECTORY);
    }

    /** The content Uri under which the provider serves a file of the shared file directory. */
    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        // Only the file name goes into the Uri, so only files directly inside the shared file
        // directory are served under it.
        return new Uri.Builder().scheme("content").authority(getDocumentProviderAuthority(context))
                .appendPath(file.getName()).build();
    }

    /** Throws an {@link IllegalStateException} when the application does not declare the provider. */
    public static void checkProviderConfiguration(@NonNull Context context) {
        // resolveContentProvider returns null when no installed component declares the authority.
        if (context.getPackageManager().resolveContentProvider(getDocumentProviderAuthority(context), 0) == null) {
            throw new IllegalStateException("DocumentSharingProvider must be declared in the manifest with the authority "
                    + getDocumentProviderAuthority(context));
        }
    }

    /** Creates an empty file in the shared file directory; null when it cannot be created. */
    @Nullable
    public static Uri createTemporaryFile(@NonNull Context context, @NonNull String prefix, @NonNull String suffix) {
        File directory = getSharedFileDirectory(context);
        // The result is not checked; a missing directory makes createTempFile throw, which ends in
        // null.
        directory.mkdirs();
        try {
            // createTempFile picks a name that does not exist yet, so concurrent calls get
            // different files.
            return getUriForFile(context, File.createTempFile(prefix, suffix, directory));
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file served by this provider; false when the Uri is another's or nothing was deleted. */
    public static boolean deleteTemporaryFile(@NonNull Context context, @NonNull Uri uri) {
        File file = getFile(context, uri);
        return file != null && file.delete();
    }

    @Nullable
    private static File getFile(@NonNull Context context, @NonNull Uri uri) {
        // Uris of another authority or without a path segment are not files of this provider.
        if (!getDocumentProviderAuthority(context).equals(uri.getAuthority()) || uri.getLastPathSegment() == null) {
            return null;
        }
        // Only the last segment is used, so no Uri reaches outside the directory.
        return new File(getSharedFileDirectory(context), new File(uri.getLastPathSegment()).getName());
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; each call looks its file up.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        File file = getFile(getContext(), uri);
        // Null rather than an empty cursor tells the caller the file is missing.
        if (file == null || !file.exists()) {
            return null;
        }
        // Only the two openable columns are offered; the projection, selection and sort order are
        // ignored.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // MimeTypeMap matches lower-case extensions; a Uri without a known extension is served as
        // raw bytes.
        String type = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        return type != null ? type : "application/octet-stream";
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        File file = getFile(getContext(), uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode is passed through, so whether a caller can write depends only on the Uri
        // permissions it was granted.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Files are added through the shared file directory.");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        File file = getFile(getContext(), uri);
        // The row count: 1 when the file was deleted, else 0.
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared files are not updated through the provider.");
    }
}
