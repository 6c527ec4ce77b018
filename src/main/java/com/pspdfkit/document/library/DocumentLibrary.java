package com.pspdfkit.document.library;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PdfFormatException;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeDocumentLibrary;
import com.pspdfkit.framework.jni.NativeDocumentLibraryIndexStatusProgress;
import com.pspdfkit.framework.jni.NativeDocumentLibraryPreviewResult;
import com.pspdfkit.framework.jni.NativeDocumentLibraryQuery;
import com.pspdfkit.framework.jni.NativeDocumentLibraryQueryResultHandler;
import com.pspdfkit.framework.jni.NativeEnqueueOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Represents a collection of PDF documents that can be indexed for full-text search.
 */
public class DocumentLibrary {
    /**
     * <p>Open a document library at the desired absolute path.</p>
     *
     * @param path The absolute path of the desired library.
     * @return The document library instance.
     * @throws IOException If the library cannot be opened at the provided path.
     */
    public static DocumentLibrary open(@NonNull String path) throws IOException {
        return new DocumentLibrary(path);
    }

    private DocumentLibrary(@NonNull String path) {
        // Fails early, before any native library is created, when the license lacks full-text
        // search.
        if (!FrameworkRegistry.getSettings().hasFullTextSearch()) {
            throw new PdfFormatException("Your current license does not allow usage of full-text search.");
        }
        // The three null arguments leave those native settings to their defaults.
        nativeLibrary = NativeDocumentLibrary.create(path, null, null, null);
    }

    /**
     * Sets whether reversed text (for right-to-left languages) is saved to the index.
     */
    public void setSaveReversedText(boolean saveReversedText) {
        nativeLibrary.setSaveReversedText(saveReversedText);
    }

    /**
     * Returns whether reversed text (for right-to-left languages) is saved to the index.
     */
    public boolean isSaveReversedText() {
        return nativeLibrary.saveReversedText();
    }

    /**
     * Asynchronously searches the indexes with the given search options and notifies the listener.
     *
     * @param searchString The given search string.
     * @param options The search options, or null for the default options.
     * @param searchListener The listener receiving the results.
     */
    public void search(@NonNull String searchString, @Nullable SearchOptions options, final @NonNull SearchListener searchListener) {
        // Set default options if null was passed.
        if (options == null) {
            // Defaults come from the builder, so a null options object behaves like an empty
            // builder.
            options = new SearchOptions.Builder().build();
        }

        // Sanity checks.
        if (searchString == null) {
            // This check protects callers that ignore the NonNull annotation.
            throw new IllegalArgumentException("Search string must not be null.");
        }
        if (searchListener == null) {
            throw new IllegalArgumentException("Result listener must not be null.");
        }

        NativeDocumentLibraryQueryResultHandler handler = new NativeDocumentLibraryQueryResultHandler() {
            @Override
            public void successHandler(@NonNull final NativeDocumentLibraryQuery finishedQuery, @NonNull final HashMap<String, HashSet<Long>> result) {
                final Map<String, Set<Integer>> resultMap = new HashMap<>();
                for (final Map.Entry<String, HashSet<Long>> kvp : result.entrySet()) {
                    final HashSet<Integer> newSet = new HashSet<>();
                    for (long page : kvp.getValue()) {
                        // Page indices arrive as longs from native code and are narrowed to int;
                        // values above Integer.MAX_VALUE would wrap.
                        newSet.add((int)page);
                    }
                    resultMap.put(kvp.getKey(), newSet);
                }
                // The search string is taken from the finished query so the callback reports what
                // was actually searched.
                final String searchString = finishedQuery.getSearchString();
                // Deliver the callback on a computation thread.
                FrameworkRegistry.ensureInitialized();
                // Each callback gets a new worker, so the completed and preview callbacks are not
                // ordered against each other.
                Schedulers.computation().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        try {
                            searchListener.onSearchCompleted(searchString, resultMap);
                        } catch (Exception exception) {
                            // Log and rethrow exceptions thrown by the listener.
                            PdfLog.log(7, "PSPDFKit.Library", exception, "Exception in onSearchCompleted callback!", new Object[0]);
                            // Rethrowing after logging lets the scheduler's error handling see
                            // listener failures.
                            throw exception;
                        }
                    }
                });
            }

            @Override
            public void previewHandler(@NonNull final NativeDocumentLibraryQuery finishedQuery, @NonNull final ArrayList<NativeDocumentLibraryPreviewResult> result) {
                final Map<String, Set<PreviewResult>> resultMap = new HashMap<>();
                for (final NativeDocumentLibraryPreviewResult previewResult : result) {
                    // Results are grouped per document UID; duplicate equal previews collapse in
                    // the set.
                    if (!resultMap.containsKey(previewResult.getUid())) {
                        resultMap.put(previewResult.getUid(), new HashSet<PreviewResult>());
                    }
                    final PreviewResult currentResult = new PreviewResult(
                            previewResult.getUid(),
                            (int)previewResult.getPageIndex(),
                            previewResult.getRange(),
                            previewResult.getPreviewText(),
                            previewResult.getRangeInPreviewText());
                    resultMap.get(previewResult.getUid()).add(currentResult);
                }
                final String searchString = finishedQuery.getSearchString();
                // Deliver the callback on a computation thread.
                FrameworkRegistry.ensureInitialized();
                Schedulers.computation().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        try {
                            searchListener.onSearchPreviewsGenerated(searchString, resultMap);
                        } catch (Exception exception) {
                            // Log and rethrow exceptions thrown by the listener.
                            PdfLog.log(7, "PSPDFKit.Library", exception, "Exception in onSearchPreviewsGenerated callback!", new Object[0]);
                            throw exception;
                        }
                    }
                });
            }
        };

        // The order of arguments must match the native query constructor.
        final NativeDocumentLibraryQuery query = new NativeDocumentLibraryQuery(searchString,
                                                                                                                                 options.isCaseSensitive(),
                                                                                                                                 options.isWholeWord(),
                                                                                                                                 options.getMaxResults(),
                                                                                                                                 options.getMaxPages(),
                                                                                                                                 options.getMaxPreviewLength(),
                                                                                                                                 options.getMaxPreviews(),
                                                                                                                                 options.isPreviewEnabled(),
                                                                                                                                 options.getRange());
        nativeLibrary.query(query, handler);
    }

    /**
     * Returns whether this index is currently indexing anything.
     */
    public boolean isIndexing() {
        return nativeLibrary.isIndexing();
    }

    /**
     * All currently queued uids for indexing.
     */
    @NonNull
    public List<String> getQueuedUids() {
        return nativeLibrary.queuedUids();
    }

    /**
     * Returns the indexing progress for a queued uid.
     *
     * @return The index progress.
     */
    @NonNull
    public IndexProgress getIndexStatus(@NonNull final String uid) {
        if (uid == null) {
            throw new IllegalArgumentException("UID must not be null!");
        }
        final NativeDocumentLibraryIndexStatusProgress indexStatus = nativeLibrary.indexStatus(uid);
        // Maps by ordinal, so this enum must keep the same order as the native status enum.
        return new IndexProgress(IndexProgress.IndexStatus.values()[indexStatus.getIndexStatus().ordinal()], indexStatus.getProgress());
    }

    /**
     * Adds the documents to the indexing queue.
     */
    public void enqueueDocuments(@NonNull final List<PdfDocument> documents) {
        if (documents == null) {
            throw new IllegalArgumentException("Documents array must not be null!");
        }
        final ArrayList<NativeDocument> nativeDocumentArrayList = new ArrayList<>(documents.size());
        for (final PdfDocument doc : documents) {
            // Only the native document is passed; the library indexes it by its own identifier.
            nativeDocumentArrayList.add(doc.getDocument().nativeDocument);
        }
        nativeLibrary.enqueueDocuments(nativeDocumentArrayList, null, EnumSet.noneOf(NativeEnqueueOptions.class));
    }

    /**
     * Adds the documents to the indexing queue.
     *
     * The user provides optional metadata for each document.
     */
    public void enqueueDocumentsWithData(@NonNull final List<Pair<PdfDocument, byte[]>> documents) {
        if (documents == null) {
            throw new IllegalArgumentException("Documents array must not be null!");
        }
        final ArrayList<NativeDocument> nativeDocumentArrayList = new ArrayList<>(documents.size());
        final ArrayList<byte[]> dataList = new ArrayList<>(documents.size());
        for (final Pair<PdfDocument, byte[]> doc : documents) {
            nativeDocumentArrayList.add(doc.first.getDocument().nativeDocument);
            // Metadata stays at the same index as its document, and a null entry is added as is.
            dataList.add(doc.second);
        }
        nativeLibrary.enqueueDocuments(nativeDocumentArrayList, dataList, EnumSet.noneOf(NativeEnqueueOptions.class));
    }

    /**
     * Returns metadata for a uid or null, if no metadata available.
     */
    @Nullable
    public byte[] getMetadata(@NonNull final String uid) {
        if (uid == null) {
            throw new IllegalArgumentException("UID must not be null!");
        }
        return nativeLibrary.metadataForUid(uid);
    }

    /**
     * Removes all indexes related to given document IDs.
     */
    public void removeDocuments(@NonNull final List<String> documentIds) {
        if (documentIds == null) {
            throw new IllegalArgumentException("UID must not be null!");
        }
        // The list is converted to an ArrayList because the native call takes that type.
        nativeLibrary.removeDocuments(CollectionUtils.toArrayList(documentIds));
    }

    /**
     * Removes all indexes in the library.
     */
    public void clearAllIndexes() {
        nativeLibrary.clearAllIndexes();
    }

    /**
     * Stops all preview text tasks. This is useful if you don't need preview texts anymore, like if the
     * active search was terminated.
     */
    public void cancelAllPreviewTextOperations() {
        nativeLibrary.cancelAllPreviewTextOperations();
    }

    // Takes care of bridging between native and Java.
    @VisibleForTesting
    @NonNull
    final NativeDocumentLibrary nativeLibrary;
}
