// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A full-text index over documents. The stand-in keeps no index: nothing is queued and every
 * search finds nothing.
 */
public final class NativeDocumentLibrary {

    private boolean saveReversedText;

    private NativeDocumentLibrary() {
    }

    /** Opens the library at the path; the other settings are left to their defaults. */
    @NonNull
    public static NativeDocumentLibrary create(@NonNull String path, @Nullable Object setting1, @Nullable Object setting2,
                                               @Nullable Object setting3) {
        return new NativeDocumentLibrary();
    }

    public void setSaveReversedText(boolean saveReversedText) {
        this.saveReversedText = saveReversedText;
    }

    public boolean saveReversedText() {
        return saveReversedText;
    }

    public void query(@NonNull NativeDocumentLibraryQuery query, @NonNull NativeDocumentLibraryQueryResultHandler handler) {
        handler.successHandler(query, new HashMap<String, HashSet<Long>>());
        handler.previewHandler(query, new ArrayList<NativeDocumentLibraryPreviewResult>());
    }

    public boolean isIndexing() {
        return false;
    }

    @NonNull
    public List<String> queuedUids() {
        return new ArrayList<>();
    }

    @NonNull
    public NativeDocumentLibraryIndexStatusProgress indexStatus(@NonNull String uid) {
        return new NativeDocumentLibraryIndexStatusProgress(NativeIndexStatus.UNKNOWN, 0f);
    }

    public void enqueueDocuments(@NonNull ArrayList<NativeDocument> documents, @Nullable ArrayList<byte[]> metadata,
                                 @NonNull EnumSet<NativeEnqueueOptions> options) {
    }

    @Nullable
    public byte[] metadataForUid(@NonNull String uid) {
        return null;
    }

    public void removeDocuments(@NonNull ArrayList<String> uids) {
    }

    public void clearAllIndexes() {
    }

    public void cancelAllPreviewTextOperations() {
    }
}
