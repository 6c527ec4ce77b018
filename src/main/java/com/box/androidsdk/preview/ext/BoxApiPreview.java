package com.box.androidsdk.preview.ext;

import android.net.Uri;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.preview.cache.PreviewStorage;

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
        // Static: it goes through the controller's api, not this instance.
        return controller.getApiPreview().getInfoRequest(file.getId());
    }

    /**
     * Writes a page of the file's preview, in the given format, into target.
     */
    public BoxRequestsPreview.DownloadPreview getDownloadPreviewRequest(OutputStream target, String id, Extensions extension) {
        // A stream from PreviewStorage.createPreviewOutputStream puts the entry in place only when
        // closed, and leaves the old entry if nothing was written.
        return new BoxRequestsPreview.DownloadPreview(id, target, extension, mSession);
    }

    /**
     * Waits until the file's preview in the given format is ready. The local folder that stands
     * for the account converts nothing: a file is its own preview in its own format only.
     */
    public BoxRequestsPreview.PollForConversionReady getPollForConversionReadyRequest(String id, Extensions extension) {
        return new BoxRequestsPreview.PollForConversionReady(id, extension, mSession);
    }

    /**
     * Reads the tags (title, artist, duration, cover art) of the audio at url and caches them for
     * the file.
     */
    public BoxRequestsPreview.GetAudioID3Metadata getAudioID3MetadataRequest(String url, BoxSession session,
            BoxFile file, PreviewStorage storage) {
        return new BoxRequestsPreview.GetAudioID3Metadata(url, session, file, storage);
    }

    /**
     * @return the url of the file's preview in the given format, with its access; in the local
     * folder, the file itself
     */
    public String getPreviewUrl(String id, Extensions extension) {
        // The extension is not used: every format maps to the file's content url.
        return getContentUrlNoAccess(id);
    }

    /**
     * @return the url of the file's preview in the given format, read with the session's
     * credentials; in the local folder, the file itself
     */
    public String getPreviewUrlNoAccess(String id, Extensions extension) {
        return getContentUrlNoAccess(id);
    }

    /**
     * @return the url of the file's content, read with the session's credentials
     */
    public String getContentUrlNoAccess(String id) {
        // A file url of the local file that stands for the id.
        return Uri.fromFile(BoxConfig.getFile(id)).toString();
    }
}
