/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): base of the
 * requests. A request is answered from the local folder that stands for the account (see
 * BoxConfig), synchronously by send() or as a BoxFutureTask by toTask(). The helpers below build
 * the JSON of a local file or folder and write a file's bytes or a rendered page to a stream.
 */
package com.box.androidsdk.content.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.models.BoxSession;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public abstract class BoxRequest<E extends BoxObject, R extends BoxRequest<E, R>> {

    protected final Class<E> mClazz;
    protected final String mId;
    protected final BoxSession mSession;
    protected int mTimeout;
    protected String[] mFields;

    protected BoxRequest(Class<E> clazz, String id, BoxSession session) {
        mClazz = clazz;
        mId = id;
        mSession = session;
    }

    /** Runs the request on the caller's thread. */
    public abstract E send() throws BoxException;

    public BoxFutureTask<E> toTask() {
        return new BoxFutureTask<E>(mClazz, this);
    }

    /** This replacement keeps no response cache: there is never a cached result. */
    public E sendForCachedResult() throws BoxException {
        throw new BoxException("No cached result", HttpURLConnection.HTTP_NOT_FOUND);
    }

    /** Kept for callers; the local folder answers without waiting. */
    public R setTimeOut(int timeOut) {
        mTimeout = timeOut;
        return self();
    }

    /** Kept for callers; the local folder always gives every field it has. */
    public R setFields(String... fields) {
        mFields = fields;
        return self();
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    /** The local file or folder of this request's id; a 404 BoxException when there is none. */
    protected File getLocalFile() throws BoxException {
        File file = BoxConfig.getFile(mId);
        if (file == null || !file.exists()) {
            throw new BoxException("Not found: " + mId, HttpURLConnection.HTTP_NOT_FOUND);
        }
        return file;
    }

    /** The info of a local file or folder: type, id, name, dates, permissions; files add size, SHA-1, representations. */
    protected static JsonObject itemJson(File file) throws BoxException {
        SimpleDateFormat format = new SimpleDateFormat(BoxItem.DATE_FORMAT, Locale.US);
        long created = file.lastModified();
        try {
            created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException | LinkageError e) {
            // java.nio.file is missing below API 26: the modification time stands in
        }
        // Permissions follow this process's own file system access to the file, not the rights the
        // Box service keeps for the account.
        JsonObject permissions = new JsonObject()
                .add("can_preview", file.canRead()).add("can_download", file.canRead())
                .add("can_upload", file.isDirectory() && file.canWrite())
                .add("can_rename", file.canWrite()).add("can_delete", file.canWrite());
        JsonObject json = new JsonObject()
                .add("type", file.isDirectory() ? "folder" : "file")
                .add("id", BoxConfig.getId(file))
                .add("name", file.getName())
                .add("created_at", format.format(new Date(created)))
                .add("modified_at", format.format(new Date(file.lastModified())))
                .add("permissions", permissions);
        if (!file.isDirectory()) {
            JsonArray representations = new JsonArray();
            // Only a PDF gets a representation, and its content URL is a file: URI of the local
            // file itself, where the service links to its own content.
            if (file.getName().toLowerCase(Locale.US).endsWith(".pdf")) {
                representations.add(new JsonObject().add("representation", "pdf")
                        .add("status", new JsonObject().add("state", "success"))
                        .add("links", new JsonObject().add("content",
                                new JsonObject().add("url", Uri.fromFile(file).toString()))));
            }
            json.add("size", file.length()).add("sha1", sha1(file))
                    .add("representations", new JsonObject().add("entries", representations));
        }
        return json;
    }

    /** The entries of a local folder, sorted by name, as an item collection. */
    protected static JsonObject itemsJson(File folder) throws BoxException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new BoxException("Not a readable folder: " + folder.getName(), HttpURLConnection.HTTP_NOT_FOUND);
        }
        Arrays.sort(files);
        JsonArray entries = new JsonArray();
        for (File file : files) {
            entries.add(itemJson(file));
        }
        // All entries come in one page, with limit equal to their count and offset 0; the Box API
        // pages a folder's items by limit and offset instead.
        return new JsonObject().add("total_count", files.length).add("offset", 0)
                .add("limit", files.length).add("entries", entries);
    }

    private static String sha1(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Copies the bytes of this request's local file into target and closes target. */
    protected BoxDownload copyFile(OutputStream target) throws BoxException {
        try (OutputStream out = target) {
            File file = getReadableFile();
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new BoxDownload(file.getName(), file.length(), URLConnection.guessContentTypeFromName(file.getName()));
        } catch (IOException e) {
            throw new BoxException("Download failed: " + mId, e);
        }
    }

    /**
     * Renders page {@code page} (from 1) of this request's local file as the preview service does:
     * of a PDF that page, of a DICOM file that frame, of an image the image itself, of a video its
     * first frame. It is scaled so that its width is minWidth (when above 0) or else its larger side
     * is minSize (when above 0), written as PNG or JPG into target, and target is closed. A page
     * past the last, or a file with no such rendering, gives a 404 BoxException.
     */
    protected BoxDownload writeImage(int page, int minSize, int minWidth, boolean png, OutputStream target)
            throws BoxException {
        try (OutputStream out = target) {
            File file = getReadableFile();
            Bitmap bitmap;
            if (file.getName().toLowerCase(Locale.US).endsWith(".pdf")) {
                bitmap = pdfPage(file, page, minSize, minWidth);
            } else if (DicomFrames.isDicom(file)) {
                bitmap = DicomFrames.frame(file, page);
            } else if (page != 1) {
                throw new BoxException("No page " + page + " of " + file.getName(), HttpURLConnection.HTTP_NOT_FOUND);
            } else {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    bitmap = videoFrame(file);
                }
            }
            if (bitmap == null) {
                throw new BoxException("No image for " + file.getName(), HttpURLConnection.HTTP_NOT_FOUND);
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            float scale = scale(width, height, minSize, minWidth);
            if (scale != 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bytes);
            bytes.writeTo(out);
            return new BoxDownload(file.getName(), bytes.size(), png ? "image/png" : "image/jpeg");
        } catch (IOException e) {
            throw new BoxException("Image download failed: " + mId, e);
        }
    }

    /** The scale that makes the width minWidth (when above 0), else the larger side minSize (when above 0). */
    private static float scale(float width, float height, int minSize, int minWidth) {
        return minWidth > 0 ? minWidth / width : minSize > 0 ? minSize / Math.max(width, height) : 1f;
    }

    /** A PDF's page rendered with PDFBox at the size asked, or null when the file does not open. */
    private static Bitmap pdfPage(File file, int page, int minSize, int minWidth) throws IOException, BoxException {
        PDDocument pdf;
        try {
            pdf = Loader.loadPDF(file);
        } catch (IOException e) {
            return null;
        }
        try {
            if (page < 1 || page > pdf.getNumberOfPages()) {
                throw new BoxException("No page " + page + " of " + file.getName(), HttpURLConnection.HTTP_NOT_FOUND);
            }
            PDRectangle box = pdf.getPage(page - 1).getCropBox();
            BufferedImage image = new PDFRenderer(pdf).renderImage(page - 1,
                    scale(box.getWidth(), box.getHeight(), minSize, minWidth));
            int width = image.getWidth(), height = image.getHeight();
            return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
        } finally {
            pdf.close();
        }
    }

    private File getReadableFile() throws BoxException {
        File file = getLocalFile();
        if (file.isDirectory()) {
            throw new BoxException("Not a file: " + mId, HttpURLConnection.HTTP_NOT_FOUND);
        }
        if (!file.canRead()) {
            throw new BoxException("Not readable: " + mId, HttpURLConnection.HTTP_FORBIDDEN);
        }
        return file;
    }

    /** The first frame of a local video, as the platform decodes it; null for a file that is no video. */
    private static Bitmap videoFrame(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing left to free
            }
        }
    }
}
