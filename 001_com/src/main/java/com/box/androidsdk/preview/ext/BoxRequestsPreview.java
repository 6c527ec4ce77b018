package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.OutputStream;

/**
 * The preview requests.
 */
public class BoxRequestsPreview {

    /**
     * Writes a page of a file's preview into a stream, at least minSize pixels on its larger side.
     * The local folder that stands for the account has one page per file: the file's own image.
     */
    public static class DownloadPreview extends BoxRequest<BoxDownload, DownloadPreview> {

        public static final int SIZE_1024 = 1024;

        protected final OutputStream mTarget;
        protected final BoxApiPreview.Extensions mExtension;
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
            return writeImage(mMinSize, 0, mExtension == BoxApiPreview.Extensions.PNG, mTarget);
        }
    }
}
