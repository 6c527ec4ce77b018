/*
 * Serves thumbnails and previews for Box files from a local cache, downloading into it only when
 * the cache file is missing or empty. The constructor builds the preview API, folder API and
 * storage from one session. downloadThumbnail picks a cache file by size, shares one download
 * among concurrent callers through the static task map, then reads the result from storage. Only
 * the session and storage are serialized, and readObject rebuilds the transient API clients.
 */
package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.preview.cache.PreviewStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultPreviewController implements PreviewController, Serializable {

    protected BoxSession mSession;
    protected transient BoxApiPreview mApiPreview;
    protected transient BoxApiFolder mApiFolder;
    protected PreviewStorage mPreviewStorage;

    public DefaultPreviewController(BoxSession session) {
        mSession = session;
        mApiPreview = new BoxApiPreview(session);
        mPreviewStorage = new PreviewStorage(session);
        mApiFolder = new BoxApiFolder(session);
    }

    @Override
    public BoxSession getSession() {
        return mSession;
    }

    @Override
    public PreviewStorage getStorage() {
        return mPreviewStorage;
    }

    @Override
    public BoxApiPreview getApiPreview() {
        return mApiPreview;
    }

    @Override
    public BoxApiFolder getApiFolder() {
        return mApiFolder;
    }


    /**
     * In-flight downloads are keyed by the absolute path of the target cache file, so two calls
     * for the same file at the same size find the same task. Because the map is static, this holds
     * across all controller instances.
     */
    private static ConcurrentHashMap<String, BoxFutureTask<BoxDownload>> downloadTasks = new ConcurrentHashMap<String, BoxFutureTask<BoxDownload>>();


    /**
     * <p>
     * Returns the cached thumbnail of the requested size for this file. If it is missing or empty it is downloaded
     * first. Sizes of at least SIZE_1024 are stored and read as previews.
     *
     * @param file     Box object to download thumbnail
     * @param minWidth minimum size of the thumbnail
     * @return Cached thumbnail or preview, or null if the download was interrupted or failed to execute
     */
    @Override
    public InputStream downloadThumbnail(BoxFile file, int minWidth) throws BoxException {
        // When the sha1 or name is missing, the full file info is fetched by id first. The
        // returned object then replaces the argument for every later storage and extension lookup.
        if (file.getSha1() == null || file.getName() == null) file = (BoxFile) getApiPreview().
                getInfoRequest(file.getId()).send();
        String thumbnailSize = Integer.toString(minWidth);

        boolean isPreview = minWidth >= BoxRequestsPreview.DownloadPreview.SIZE_1024;
        File cacheFile;
        if (isPreview) cacheFile = getStorage().getCachedPreviewFile(file, thumbnailSize);
        else cacheFile = getStorage().getCachedThumbnailFile(file, thumbnailSize);
        // Will check that cache is not empty
        if (!cacheFile.exists() || cacheFile.length() == 0) {
            BoxFutureTask<BoxDownload> task;
            boolean isOwner = false;
            // Lookup and insert happen under one lock, so only one caller creates the task for a
            // path. An entry that is already done or cancelled is replaced by a fresh download.
            synchronized (downloadTasks) {
                task = downloadTasks.get(cacheFile.getAbsolutePath());
                if (task == null || task.isDone() || task.isCancelled()) {
                    OutputStream ostream = null;
                    if (isPreview)
                        ostream = getStorage().createPreviewOutputStream(file, thumbnailSize);
                    else ostream = getStorage().createThumbnailOutputStream(file, thumbnailSize);

                    // Multi-page formats are rendered as a PNG of page 1 through the preview
                    // request. Every other type uses the thumbnail request, and both use the same
                    // minimum size.
                    if (MimeTypeHelper.isMultiPagePreviewableExtension(BoxPreviewUtils.getExtension(file))) {
                        task = getApiPreview().getDownloadPreviewRequest(ostream, file.getId(), BoxApiPreview.Extensions.PNG).
                                setPage(1).setMinSize(minWidth).toTask();
                    } else {
                        task = getApiPreview().getDownloadThumbnailRequest(ostream, file.getId()).setMinSize(minWidth).toTask();
                    }
                    downloadTasks.put(cacheFile.getAbsolutePath(), task);
                    isOwner = true;
                }
            }
            // Only the creating thread runs the task, on its own thread. Other callers skip to
            // get() and block until the owner's run finishes.
            if (isOwner) {
                task.run();
            }
            try {

                BoxResponse response = task.get();
                // A failure reported inside the response as a BoxException is rethrown to the
                // caller instead of falling through to the cache read.
                if (response.getException() instanceof BoxException) {
                    throw (BoxException) response.getException();
                }
            } catch (InterruptedException e) {
                BoxLogUtils.e("error", e);
                return null;
            } catch (ExecutionException e) {
                BoxLogUtils.e("error", e);
                return null;
            } finally {
                // This runs for every waiting caller, including when an exception is thrown. A
                // later call for the same path therefore starts a new task rather than finding a
                // finished one.
                downloadTasks.remove(cacheFile.getAbsolutePath());
            }

        }
        // This uses the same threshold as isPreview, so the reader matches the cache file checked
        // above.
        if (minWidth >= BoxRequestsPreview.DownloadPreview.SIZE_1024)
            return getStorage().getCachedPreview(file, thumbnailSize);
        else return getStorage().getCachedThumbnail(file, thumbnailSize);
    }

    /**
     * Shared across all controllers, like the download tasks, since a controller is serialized.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private void writeObject(ObjectOutputStream oos)
            throws IOException {
        oos.defaultWriteObject();
    }

    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // The transient clients come back null from defaultReadObject, so they are rebuilt from
        // the restored session.
        if (getApiPreview() == null) mApiPreview = new BoxApiPreview(mSession);
        if (getApiFolder() == null) mApiFolder = new BoxApiFolder(mSession);
    }
}
