/*
 * This is the contract a preview controller fulfils: exposing its session, cache storage and API
 * clients, returning a thumbnail stream for a file at a minimum width, and running work in the
 * background.
 */
package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.cache.PreviewStorage;

import java.io.InputStream;

public interface PreviewController {

    BoxSession getSession();

    PreviewStorage getStorage();

    BoxApiPreview getApiPreview();

    BoxApiFolder getApiFolder();

    InputStream downloadThumbnail(BoxFile file, int minWidth) throws BoxException;

    /**
     * Runs the task in the background, such as a request's task.
     */
    void execute(Runnable runnable);
}
