package com.pspdfkit.document.download.source;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an input stream from which content can be downloaded.</p>
 */
public interface DownloadSource {

    /**
     * Special value returned by {@link  #getLength()} when the length is not known.
     */
    long UNKNOWN_LENGTH = -1;

    /**
     * <p>Opens the underlying stream so that its content can be downloaded.</p>
     *
     * @return An opened input stream.
     * @throws IOException When an I/O error occurs while opening the stream.
     */
    @NonNull
    InputStream openStream() throws IOException;

    /**
     * <p>Get the length of the underlying resource, if known.</p>
     *
     * @return The length in bytes or {@link #UNKNOWN_LENGTH} when the length is unknown.
     */
    long getLength();
}
