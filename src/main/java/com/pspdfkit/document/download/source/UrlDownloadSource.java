package com.pspdfkit.document.download.source;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p>A {@link DownloadSource} which loads a PDF document from an URL.</p>
 */
public class UrlDownloadSource implements DownloadSource {

    @NonNull
    private final URL documentUrl;

    /**
     * Construct a new download source, using the provided {@link URL}.
     *
     * @param documentUrl URL from which the PDF file will be downloaded.
     */
    public UrlDownloadSource(@NonNull URL documentUrl) {
        this.documentUrl = documentUrl;
    }

    @NonNull
    @Override
    public InputStream openStream() throws IOException {
        // A new connection is opened on every call, so each stream is independent of earlier ones.
        URLConnection connection = documentUrl.openConnection();
        connection.connect();
        return connection.getInputStream();
    }

    @Override
    public long getLength() {
        long length = UNKNOWN_LENGTH;
        try {
            // This opens a connection separate from openStream(), so the length may come from a
            // different request than the one that downloads.
            URLConnection connection = documentUrl.openConnection();
            try {
                int contentLength = connection.getContentLength();
                // A content length of -1 means the server did not report it, and UNKNOWN_LENGTH stays.
                if (contentLength != -1) {
                    length = contentLength;
                }
            } finally {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        } catch (IOException e) {
            // I/O errors are only printed, and the length stays unknown.
            e.printStackTrace();
        }
        return length;
    }

    @Override
    public String toString() {
        return "URLDownloadSource{" +
                "documentURL=" + documentUrl +
                '}';
    }
}
