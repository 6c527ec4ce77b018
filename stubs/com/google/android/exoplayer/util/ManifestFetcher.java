/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Loads a manifest through a data source and parses it, on a thread of its own.
 */
public class ManifestFetcher<T> {

    /** Told of the result of {@link #singleLoad}, on the looper given to it. */
    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final UriDataSource uriDataSource;
    private final UriLoadable.Parser<T> parser;
    private volatile T manifest;
    private volatile long manifestLoadCompleteTimestamp;

    public ManifestFetcher(String manifestUri, UriDataSource uriDataSource, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.uriDataSource = uriDataSource;
        this.parser = parser;
    }

    /** Loads the manifest once and calls back on the given looper. */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler callbackHandler = new Handler(callbackLooper);
        new Thread("ManifestFetcher") {
            @Override
            public void run() {
                try {
                    final T loaded = load();
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            manifest = loaded;
                            manifestLoadCompleteTimestamp = SystemClock.elapsedRealtime();
                            callback.onSingleManifest(loaded);
                        }
                    });
                } catch (final IOException e) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }.start();
    }

    /** @return the last manifest loaded, or null. */
    public T getManifest() {
        return manifest;
    }

    /** @return the clock time ({@link SystemClock#elapsedRealtime()}) the last load completed at. */
    public long getManifestLoadCompleteTimestamp() {
        return manifestLoadCompleteTimestamp;
    }

    private T load() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            uriDataSource.open(new DataSpec(Uri.parse(manifestUri)));
            byte[] buffer = new byte[4096];
            int count;
            while ((count = uriDataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                data.write(buffer, 0, count);
            }
        } finally {
            uriDataSource.close();
        }
        return parser.parse(manifestUri, new ByteArrayInputStream(data.toByteArray()));
    }
}
