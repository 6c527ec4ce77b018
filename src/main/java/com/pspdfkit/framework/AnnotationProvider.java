package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.bookmarks.BookmarkManager;
import com.pspdfkit.document.Bookmark;
import com.pspdfkit.document.DocumentMetadata;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.MapDocumentMetadata;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.document.SaveOptions;
import com.pspdfkit.exceptions.PdfFileException;
import com.pspdfkit.exceptions.PdfFormatException;
import com.pspdfkit.exceptions.PdfSecurityException;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativeTextRange;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import rx.Scheduler;

/**
 * The internal document behind a {@link com.pspdfkit.document.PdfDocument}: the opened native
 * document of the document sources, with its page sizes, metadata, permissions, outline and the
 * managers of its annotations and bookmarks. Creating it opens the document, which fails with a
 * {@link com.pspdfkit.exceptions.PdfSecurityException} when a password is missing or wrong and
 * with a {@link com.pspdfkit.exceptions.PdfFormatException} when the data is not a readable PDF.
 */
public final class AnnotationProvider {

    @NonNull public final List<DocumentSource> documentSources;
    @NonNull public final NativeDocument nativeDocument;
    @NonNull public final String uid;
    /** The id of the document in the page cache keys. */
    @NonNull public final String documentId;
    @NonNull public final Size[] pageSizes;
    @NonNull public final EnumSet<DocumentPermission> permissions;
    @NonNull public final DocumentMetadata metadata;
    @NonNull public final PdfVersion version;
    /** The outline of the document. */
    @NonNull public final List<Bookmark> bookmarks;
    @NonNull public final AnnotationManager annotationManager;
    @NonNull public final BookmarkManager bookmarkManager;
    /** The title to show when the document's metadata has none: the file name of the first source. */
    @Nullable public final String defaultTitle;

    @NonNull private final CacheHolder cacheHolder = new CacheHolder();
    @NonNull private final NativePageHolder[] pageHolders;

    /**
     * Opens the first of the given document sources.
     */
    public AnnotationProvider(@NonNull List<DocumentSource> documentSources) throws IOException {
        // Only the first source is opened, but all of them are kept.
        if (documentSources.isEmpty()) {
            throw new IllegalArgumentException("At least one document source is needed.");
        }
        // A copy, so later changes to the caller's list do not reach this document.
        this.documentSources = Collections.unmodifiableList(new ArrayList<>(documentSources));
        DocumentSource source = documentSources.get(0);
        // Taken before opening, for the default title.
        Uri fileUri = source.getFileUri();
        nativeDocument = open(source);

        String nativeUid = nativeDocument.getUid();
        // Documents without a file identifier are told apart by their source.
        uid = nativeUid != null ? nativeUid : String.valueOf(source.getFileUri() != null ? source.getFileUri()
                : source.getDataProvider().getDocumentId());
        documentId = uid;
        int pageCount = nativeDocument.getPageCount();
        pageSizes = new Size[pageCount];
        // Holders are made lazily in getPage; page sizes are read up front.
        pageHolders = new NativePageHolder[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pageSizes[i] = nativeDocument.getPageSize(i);
        }
        permissions = nativeDocument.getPermissions();
        HashMap<String, String> nativeMetadata = nativeDocument.getMetadata();
        // A document without metadata gets an empty map rather than null.
        metadata = new MapDocumentMetadata(nativeMetadata != null ? nativeMetadata : new HashMap<String, String>());
        version = Converters.nativePdfVersionToPdfVersion(nativeDocument.getCurrentPdfVersion());
        bookmarks = readOutline();
        // For a file Uri ending in /docs/report.pdf this is report.pdf; a source without a file
        // Uri has none.
        defaultTitle = fileUri != null ? fileUri.getLastPathSegment() : null;

        // The manager receives this before the constructor ends; every field but the two managers
        // is set by then.
        annotationManager = new AnnotationManager(this);
        bookmarkManager = new BookmarkManager();
    }

    /**
     * Opens the source; a missing or wrong password ends in a {@link PdfSecurityException}, data
     * that is not a readable PDF in a {@link PdfFormatException}.
     */
    @NonNull
    private static NativeDocument open(@NonNull DocumentSource source) throws IOException {
        try {
            // A data provider takes precedence over the Uri.
            if (source.getDataProvider() != null) {
                return NativeDocument.open(new DataProviderAdapter(source.getDataProvider()), source.getPassword());
            }
            Uri uri = source.getUri();
            File file = new File(uri.getPath());
            // Checked first so an unreadable file is reported as a file error before the native
            // open.
            if (!file.canRead()) {
                throw new PdfFileException("Can't read " + uri);
            }
            return NativeDocument.open(file, source.getPassword());
        } catch (InvalidPasswordException e) {
            // The PDFBox InvalidPasswordException is an IOException, so it must be caught before
            // the general handler. A null password means none was given.
            throw new PdfSecurityException(source.getPassword() == null ? "The document needs a password." : "Wrong password.", e);
        } catch (PdfFileException e) {
            // Passes the file error on unchanged instead of reporting it as a format error.
            throw e;
        } catch (IOException e) {
            throw new PdfFormatException("The document could not be read: " + e.getMessage(), e);
        }
    }

    @NonNull
    private List<Bookmark> readOutline() {
        // FlatBuffers data is little-endian and begins with the offset of its root table.
        ByteBuffer buffer = ByteBuffer.wrap(nativeDocument.getOutline()).order(ByteOrder.LITTLE_ENDIAN);
        ItemVectorTable outline = new ItemVectorTable().init(buffer.getInt(0), buffer);
        List<Bookmark> result = new ArrayList<>(outline.getLength());
        for (int i = 0; i < outline.getLength(); i++) {
            result.add(new Bookmark(this, outline.getItem(i)));
        }
        return Collections.unmodifiableList(result);
    }

    public int getPageCount() {
        return pageSizes.length;
    }

    /**
     * Returns the holder of the given page, created on first use.
     */
    @NonNull
    public synchronized NativePageHolder getPage(@IntRange(from = 0) int pageIndex) {
        // Synchronized so two threads asking for one page share a single holder. An index outside
        // 0 to getPageCount() - 1 throws ArrayIndexOutOfBoundsException.
        if (pageHolders[pageIndex] == null) {
            pageHolders[pageIndex] = new NativePageHolder(nativeDocument, pageIndex, 0);
        }
        return pageHolders[pageIndex];
    }

    /**
     * Returns the label of the page, or with useFallback its one-based number when it has none.
     */
    @Nullable
    public String getPageLabel(@IntRange(from = 0) int pageIndex, boolean useFallback) {
        String label = nativeDocument.getPageLabel(pageIndex, useFallback);
        // The native lookup may still return null; page index 4 then becomes "5".
        if (label == null && useFallback) {
            label = String.valueOf(pageIndex + 1);
        }
        return label;
    }

    @Nullable
    public NativeTextRange getTextRange(@IntRange(from = 0) int pageIndex, int start, int length) {
        return nativeDocument.getTextRange(pageIndex, start, length);
    }

    public int getCharIndexAt(@IntRange(from = 0) int pageIndex, float x, float y) {
        return nativeDocument.getCharIndexAt(pageIndex, x, y);
    }

    /**
     * Returns the scheduler that runs work on this document, queued by priority: higher first.
     */
    @NonNull
    public Scheduler getScheduler(int priority) {
        return cacheHolder.renderCache.getScheduler(priority);
    }

    @Nullable
    public String getPassword() {
        // Only the first source's password counts, as only that source is opened.
        return documentSources.get(0).getPassword();
    }

    /**
     * Writes pending annotation changes and saves the document to its source.
     *
     * @return Whether anything was written.
     */
    public boolean save(@NonNull SaveOptions saveOptions) throws IOException {
        // New passwords, permissions or version are changes to write too.
        if (!annotationManager.hasPendingChanges()
                && ProcessorBridge.createSecurityOptions(PdfDocument.wrap(this), saveOptions) == null) {
            return false;
        }
        // Only documents opened from a file are saved in place; a source without a file Uri gives
        // false.
        Uri fileUri = documentSources.get(0).getFileUri();
        if (fileUri == null) {
            return false;
        }
        saveTo(fileUri.getPath(), saveOptions);
        return true;
    }

    /**
     * Fails with a {@link PdfFormatException} when the options change the password, permissions or
     * version and the licence has no document editor.
     */
    public void saveTo(@NonNull String path, @NonNull SaveOptions saveOptions) throws IOException {
        // Computed before the annotations are synchronized, so when the options are refused
        // nothing has been written.
        NativeDocumentSecurityOptions securityOptions = ProcessorBridge.createSecurityOptions(PdfDocument.wrap(this), saveOptions);
        annotationManager.synchronize();
        nativeDocument.saveTo(path, securityOptions);
    }

    /**
     * Turns the save options into the security settings the document editor writes. The same rule
     * as {@link #saveTo} applies: changes to password, permissions or version need the document
     * editor licence.
     */
    @Nullable
    public NativeDocumentSecurityOptions prepareSaveOptions(@NonNull SaveOptions saveOptions) {
        // Null means the options change nothing about security; save relies on that to skip
        // unchanged documents.
        return ProcessorBridge.createSecurityOptions(PdfDocument.wrap(this), saveOptions);
    }

    public boolean exportTo(@NonNull String path, @NonNull SaveOptions saveOptions) throws IOException {
        // Failures arrive as exceptions, so the result is always true.
        saveTo(path, saveOptions);
        return true;
    }
}
