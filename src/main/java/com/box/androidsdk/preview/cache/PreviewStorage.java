package com.box.androidsdk.preview.cache;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.content.utils.SdkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * The preview cache of one user, in the application's cache folder: previews and thumbnails of
 * files, and the metadata (JSON) of files and folders. Preview and thumbnail entries are keyed by
 * the file's id, SHA-1 and name, so a changed file gets new entries; the size key tells apart the
 * sizes of one file (null for the unsized entry).
 */
public class PreviewStorage implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = PreviewStorage.class.getName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mRootPath;

    public PreviewStorage(BoxSession session) {
        File storage = new File(session.getApplicationContext().getCacheDir(), "box_preview");
        String userId = session.getUserId();
        // Sessions without a user id share the root folder.
        mRootPath = (userId == null ? storage : new File(storage, userId)).getAbsolutePath();
    }

    /**
     * Stores the item's JSON under the key, replacing what was there.
     */
    public void cacheMetadata(BoxItem item, String key) {
        File target = getMetadataFile(item, key);
        if (target == null) {
            return;
        }
        // The temp name carries the thread's id so that threads caching the same item write
        // separate files.
        File temp = new File(target.getPath() + ".tmp" + Thread.currentThread().getId());
        try {
            target.getParentFile().mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(temp), UTF8);
            try {
                // First line is the class to rebuild, the rest the JSON; getMetadata reads it back
                // in that order.
                writer.write(item.getClass().getName());
                writer.write('\n');
                writer.write(item.toJson());
            } finally {
                writer.close();
            }
            // The entry is replaced only by a completed file; when the rename fails the old entry
            // stays and the temp file goes.
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } catch (IOException e) {
            BoxLogUtils.e(TAG, "cacheMetadata", e);
            temp.delete();
        }
    }

    /**
     * @return the item stored under the key for this item's id, of the class it was stored as, or
     * null when there is none
     */
    @SuppressWarnings("unchecked")
    public <T extends BoxItem> T getMetadata(BoxItem item, String key) {
        File source = getMetadataFile(item, key);
        if (source == null || !source.isFile()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(source), UTF8));
            try {
                String className = reader.readLine();
                StringBuilder json = new StringBuilder();
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    json.append(buffer, 0, n);
                }
                // Any failure, such as an empty file, an unknown class or bad JSON, is caught
                // below and gives null. The stored class needs a public no-argument constructor.
                BoxItem cached = (BoxItem) Class.forName(className).newInstance();
                cached.createFromJson(json.toString());
                return (T) cached;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            BoxLogUtils.e(TAG, "getMetadata", e);
            return null;
        }
    }

    /**
     * @param size the size key, or null for the full preview
     * @return where the preview is cached, or null for a file without an id
     */
    public File getCachedPreviewFile(BoxFile file, String size) {
        return getEntry("previews", file, size, file == null || file.getName() == null ? "preview" : file.getName());
    }

    /**
     * @param size the size key, or null for the unsized thumbnail
     * @return where the thumbnail is cached, or null for a file without an id
     */
    public File getCachedThumbnailFile(BoxFile file, String size) {
        return getEntry("thumbnails", file, size, "thumbnail.jpg");
    }

    public InputStream getCachedPreview(BoxFile file) {
        return getCachedPreview(file, null);
    }

    /**
     * @return the cached preview, or null when it is absent or empty
     */
    public InputStream getCachedPreview(BoxFile file, String size) {
        return open(getCachedPreviewFile(file, size));
    }

    public InputStream getCachedThumbnail(BoxFile file) {
        return getCachedThumbnail(file, null);
    }

    /**
     * @return the cached thumbnail, or null when it is absent or empty
     */
    public InputStream getCachedThumbnail(BoxFile file, String size) {
        return open(getCachedThumbnailFile(file, size));
    }

    public boolean isThumbnailFilePresent(BoxFile file) {
        return isThumbnailFilePresent(file, null);
    }

    public boolean isThumbnailFilePresent(BoxFile file, String size) {
        File thumbnail = getCachedThumbnailFile(file, size);
        return thumbnail != null && thumbnail.length() > 0;
    }

    public OutputStream createPreviewOutputStream(BoxFile file) {
        return createPreviewOutputStream(file, null);
    }

    /**
     * @return a stream that writes the preview entry; its parent folders are made
     */
    public OutputStream createPreviewOutputStream(BoxFile file, String size) {
        return create(getCachedPreviewFile(file, size));
    }

    /**
     * @return a stream that writes the thumbnail entry; its parent folders are made
     */
    public OutputStream createThumbnailOutputStream(BoxFile file, String size) {
        return create(getCachedThumbnailFile(file, size));
    }

    private File getMetadataFile(BoxItem item, String key) {
        if (item == null || SdkUtils.isBlank(item.getId())) {
            return null;
        }
        // Metadata is keyed by item id only, so a new version of a file overwrites its entry.
        return new File(new File(new File(mRootPath, "metadata"), key), item.getId());
    }

    private File getEntry(String kind, BoxFile file, String size, String name) {
        if (file == null || SdkUtils.isBlank(file.getId())) {
            return null;
        }
        String sha1 = file.getSha1() == null ? "" : file.getSha1();
        // Size "256" gives root/thumbnails/<id>/<sha1>/256_thumbnail.jpg; a null size gives
        // thumbnail.jpg.
        String prefix = size == null ? "" : size + "_";
        return new File(new File(new File(new File(mRootPath, kind), file.getId()), sha1), prefix + name);
    }

    private static InputStream open(File entry) {
        // A zero-length entry counts as absent, and File.length() is also 0 for a missing file.
        if (entry == null || entry.length() == 0) {
            return null;
        }
        try {
            return new FileInputStream(entry);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The stream writes beside the entry and moves into its place when closed, so a reader never
     * sees a partly written entry, and a stream made for a request that does not run leaves the
     * entry as it was.
     */
    private static OutputStream create(final File entry) {
        if (entry == null) {
            throw new IllegalArgumentException("A file with an id must be provided to cache");
        }
        entry.getParentFile().mkdirs();
        try {
            // A unique name per stream, so writers of the same entry at once do not share a part
            // file; the last to close wins.
            final File part = File.createTempFile(entry.getName() + "___", ".part", entry.getParentFile());
            return new FileOutputStream(part) {
                // Guards against a second close moving or deleting again.
                private boolean moved;

                @Override
                public void close() throws IOException {
                    super.close();
                    if (!moved) {
                        moved = true;
                        // A stream that wrote nothing leaves the existing entry untouched.
                        if (part.length() == 0) {
                            part.delete();
                        } else if (!part.renameTo(entry)) {
                            part.delete();
                            throw new IOException("Cannot write the cache entry " + entry);
                        }
                    }
                }
            };
        } catch (IOException e) {
            // Creation failures surface unchecked, so callers need no try block.
            throw new IllegalStateException("Cannot write the cache entry " + entry, e);
        }
    }
}
