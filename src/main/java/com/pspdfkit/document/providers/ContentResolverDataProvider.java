/*
 * Reads a document's bytes through the context's content resolver. Each read reopens the Uri,
 * skips to the position and copies up to count bytes via StreamReads. The size is found once and
 * cached: from the asset file descriptor's length when known, otherwise by counting the whole
 * stream.
 */
package com.pspdfkit.document.providers;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document through the content resolver, for content Uris that have no file path.
 */
public class ContentResolverDataProvider extends ContextDataProvider {

    @NonNull private final Uri uri;
    /**
     * Stays UNKNOWN_SIZE until getSize succeeds, so a failed lookup is tried again on the next
     * call.
     */
    private long size = UNKNOWN_SIZE;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    @NonNull
    @Override
    public byte[] readBytes(long count, long position) {
        // A fresh stream per read means skipping costs more the larger the position is; a null
        // stream or an I/O error gives EMPTY_DATA instead of an exception.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return in == null ? EMPTY_DATA : StreamReads.read(in, count, position);
        } catch (IOException e) {
            return EMPTY_DATA;
        }
    }

    @Override
    public long getSize() {
        if (size == UNKNOWN_SIZE) {
            try (AssetFileDescriptor fd = getContext().getContentResolver().openAssetFileDescriptor(uri, "r")) {
                if (fd != null && fd.getLength() != AssetFileDescriptor.UNKNOWN_LENGTH) {
                    size = fd.getLength();
                }
            } catch (IOException e) {
                // Falls back to reading the stream below.
            }
            // Reached when the descriptor was null, had no known length or failed to open.
            if (size == UNKNOWN_SIZE) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    if (in != null) {
                        size = StreamReads.length(in);
                    }
                } catch (IOException e) {
                    return UNKNOWN_SIZE;
                }
            }
        }
        return size;
    }

    @NonNull
    @Override
    public String getDocumentId() {
        return uri.toString();
    }

    @Nullable
    @Override
    public String getFilePath() {
        return null;
    }

    @Override
    public void release() {
    }
}
