package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.OutputStream;

/**
 * The file requests of the client library plus the preview requests ({@link BoxRequestsPreview}).
 */
public class BoxApiPreview extends BoxApiFile {

    /**
     * Formats a preview can be asked for.
     */
    public enum Extensions {
        PNG, MP3, MP4
    }

    public BoxApiPreview(BoxSession session) {
        super(session);
    }

    /**
     * The file info request a preview page sends to learn of changes to its file.
     */
    public static BoxRequestsFile.GetFileInfo getFileInfoRequest(PreviewController controller, BoxFile file) {
        return controller.getApiPreview().getInfoRequest(file.getId());
    }

    /**
     * Writes a page of the file's preview, in the given format, into target.
     */
    public BoxRequestsPreview.DownloadPreview getDownloadPreviewRequest(OutputStream target, String id, Extensions extension) {
        return new BoxRequestsPreview.DownloadPreview(id, target, extension, mSession);
    }
}
