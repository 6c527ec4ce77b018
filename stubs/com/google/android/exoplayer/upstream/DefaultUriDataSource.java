/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.google.android.exoplayer.C;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link UriDataSource} for local URIs (file, content, android.resource), read through the
 * content resolver. The stand-in reads no network URIs.
 */
public final class DefaultUriDataSource implements UriDataSource {

    private final Context context;
    private InputStream inputStream;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Network URIs fail here with an IOException, and the user agent is ignored, unlike
        // ExoPlayer, whose DefaultUriDataSource reads http and https URIs.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            throw new IOException("Not a local URI: " + dataSpec.uri);
        }
        AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(dataSpec.uri, "r");
        if (descriptor == null) {
            throw new FileNotFoundException(dataSpec.uri.toString());
        }
        inputStream = descriptor.createInputStream();
        long length = descriptor.getLength();
        return length == AssetFileDescriptor.UNKNOWN_LENGTH ? C.LENGTH_UNBOUNDED : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            try {
                inputStream.close();
            } finally {
                inputStream = null;
            }
        }
    }
}
