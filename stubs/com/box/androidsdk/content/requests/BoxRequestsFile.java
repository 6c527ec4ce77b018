/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): the file requests,
 * answered from the local folder that stands for the account.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class BoxRequestsFile {

    /** The info of a file: name, size, SHA-1, dates, permissions and representations. */
    public static class GetFileInfo extends BoxRequest<BoxFile, GetFileInfo> {

        public GetFileInfo(String id, BoxSession session) {
            super(BoxFile.class, id, session);
        }

        /** Kept for callers; the local folder always gives the representations it has. */
        public GetFileInfo addRepresentationHintGroup(String... hints) {
            return this;
        }

        @Override
        public BoxFile send() throws BoxException {
            File file = getLocalFile();
            if (file.isDirectory()) {
                throw new BoxException("Not a file: " + mId, HttpURLConnection.HTTP_NOT_FOUND);
            }
            return new BoxFile(itemJson(file));
        }
    }

    /** Writes the whole file into the target stream. */
    public static class DownloadFile extends BoxRequest<BoxDownload, DownloadFile> {

        protected final OutputStream mTarget;

        public DownloadFile(String id, OutputStream target, BoxSession session) {
            super(BoxDownload.class, id, session);
            mTarget = target;
        }

        @Override
        public BoxDownload send() throws BoxException {
            return copyFile(mTarget);
        }
    }

    /** Writes the file's image, scaled to the asked size, into the target stream. */
    public static class DownloadThumbnail extends BoxRequest<BoxDownload, DownloadThumbnail> {

        public enum Format {
            JPG, PNG
        }

        protected final OutputStream mTarget;
        protected int mMinSize;
        protected int mMinWidth;
        protected Format mFormat = Format.JPG;

        public DownloadThumbnail(String id, OutputStream target, BoxSession session) {
            super(BoxDownload.class, id, session);
            mTarget = target;
        }

        public DownloadThumbnail setMinSize(int minSize) {
            mMinSize = minSize;
            return this;
        }

        public DownloadThumbnail setMinWidth(int minWidth) {
            mMinWidth = minWidth;
            return this;
        }

        public DownloadThumbnail setFormat(Format format) {
            mFormat = format;
            return this;
        }

        public OutputStream getTargetStream() {
            return mTarget;
        }

        @Override
        public BoxDownload send() throws BoxException {
            return writeImage(1, mMinSize, mMinWidth, mFormat == Format.PNG, mTarget);
        }
    }

    /** Notes that a file was previewed; the local folder keeps no record, so it only checks the file exists. */
    public static class FilePreviewed extends BoxRequest<BoxObject, FilePreviewed> {

        public FilePreviewed(String id, BoxSession session) {
            super(BoxObject.class, id, session);
        }

        @Override
        public BoxObject send() throws BoxException {
            getLocalFile();
            return null;
        }
    }
}
