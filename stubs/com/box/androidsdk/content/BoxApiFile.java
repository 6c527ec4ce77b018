/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): builds the file
 * requests, which the local folder answers.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.OutputStream;

public class BoxApiFile {

    protected BoxSession mSession;

    public BoxApiFile(BoxSession session) {
        mSession = session;
    }

    public BoxRequestsFile.GetFileInfo getInfoRequest(String id) {
        return new BoxRequestsFile.GetFileInfo(id, mSession);
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(OutputStream target, String id) {
        return new BoxRequestsFile.DownloadFile(id, target, mSession);
    }

    public BoxRequestsFile.DownloadThumbnail getDownloadThumbnailRequest(OutputStream target, String id) {
        return new BoxRequestsFile.DownloadThumbnail(id, target, mSession);
    }

    public BoxRequestsFile.FilePreviewed getFilePreviewedRequest(String id) {
        return new BoxRequestsFile.FilePreviewed(id, mSession);
    }
}
