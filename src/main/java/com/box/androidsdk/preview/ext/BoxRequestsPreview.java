package com.box.androidsdk.preview.ext;

import android.media.MediaMetadataRetriever;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.player.BoxHttpDataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * The preview requests.
 */
public class BoxRequestsPreview {

    /**
     * Writes a page of a file's preview into a stream, at least minSize pixels on its larger side:
     * a PDF's page, a DICOM file's frame, or an image itself as its one page. A page past the last
     * is a 404.
     */
    public static class DownloadPreview extends BoxRequest<BoxDownload, DownloadPreview> {

        /**
         * Minimum size for setMinSize: pages come back at least 1024 pixels on their larger side.
         */
        public static final int SIZE_1024 = 1024;

        protected final OutputStream mTarget;
        protected final BoxApiPreview.Extensions mExtension;
        /**
         * Pages count from 1. A page past the last one fails with a 404.
         */
        protected int mPage = 1;
        protected int mMinSize;

        public DownloadPreview(String id, OutputStream target, BoxApiPreview.Extensions extension, BoxSession session) {
            super(BoxDownload.class, id, session);
            mTarget = target;
            mExtension = extension;
        }

        public DownloadPreview setPage(int page) {
            mPage = page;
            return this;
        }

        public DownloadPreview setMinSize(int minSize) {
            mMinSize = minSize;
            return this;
        }

        public OutputStream getTargetStream() {
            return mTarget;
        }

        @Override
        public BoxDownload send() throws BoxException {
            // The flag is true only for PNG. Every other extension is written the non-PNG way.
            return writeImage(mPage, mMinSize, 0, mExtension == BoxApiPreview.Extensions.PNG, mTarget);
        }
    }

    /**
     * Waits until a file's preview in a format is ready. The local folder converts nothing, so a
     * file is ready at once in its own format, and any other format is a bad request (400).
     */
    public static class PollForConversionReady extends BoxRequest<BoxDownload, PollForConversionReady> {

        protected final BoxApiPreview.Extensions mExtension;

        public PollForConversionReady(String id, BoxApiPreview.Extensions extension, BoxSession session) {
            super(BoxDownload.class, id, session);
            mExtension = extension;
        }

        @Override
        public BoxDownload send() throws BoxException {
            File file = getLocalFile();
            String name = file.getName();
            // Only the part after the last dot is compared, ignoring case, so "scan.PNG" matches
            // PNG. A name with no dot is compared whole, because lastIndexOf gives -1 and the
            // substring starts at 0.
            if (!name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase(mExtension.name())) {
                throw new BoxException("No " + mExtension + " preview of " + name, HttpURLConnection.HTTP_BAD_REQUEST);
            }
            // guessContentTypeFromName gives null for a name it does not know, so the content type
            // may be null.
            return new BoxDownload(name, file.length(), URLConnection.guessContentTypeFromName(name));
        }
    }

    /**
     * Reads the tags of the audio at a url with the platform's metadata reader, and caches them
     * for the file: title, artist and duration (milliseconds) as a {@link BoxAudioFile} under the
     * metadata key "id3", which the audio page and the track list read; the cover art as the
     * file's thumbnail.
     */
    public static class GetAudioID3Metadata extends BoxRequest<BoxAudioFile, GetAudioID3Metadata> {

        protected final String mUrl;
        protected final BoxFile mFile;
        protected final PreviewStorage mStorage;

        public GetAudioID3Metadata(String url, BoxSession session, BoxFile file, PreviewStorage storage) {
            super(BoxAudioFile.class, file.getId(), session);
            mUrl = url;
            mFile = file;
            mStorage = storage;
        }

        public BoxFile getFile() {
            return mFile;
        }

        @Override
        public BoxAudioFile send() throws BoxException {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The retriever fetches the url itself, so it needs the session's auth headers.
                retriever.setDataSource(mUrl, BoxHttpDataSource.getAuthHeaders(mSession));
                BoxAudioFile audioFile = new BoxAudioFile(mFile)
                        .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // This is null when the audio has no embedded picture. In that case no thumbnail
                // is written.
                byte[] coverArt = retriever.getEmbeddedPicture();
                if (coverArt != null) {
                    // The stream is closed in finally, so a failed write does not leave it open.
                    OutputStream out = mStorage.createThumbnailOutputStream(mFile, null);
                    try {
                        out.write(coverArt);
                    } finally {
                        out.close();
                    }
                }
                // The metadata is cached only after the cover art is written. A failed write
                // throws before this point, so nothing is cached for the file.
                mStorage.cacheMetadata(audioFile, "id3");
                return audioFile;
            } catch (RuntimeException | IOException e) {
                throw new BoxException("Unable to read the tags of " + mFile.getName(), e);
            } finally {
                try {
                    // The retriever is released on every path, including failures.
                    retriever.release();
                } catch (IOException e) {
                    // Nothing left to free.
                }
            }
        }
    }
}
