package com.pspdfkit.document.library;

import android.support.annotation.NonNull;

/**
 * Represents the progress of indexing a document.
 */
public class IndexProgress {

    /** Represents a status of an index progress. */
    public enum IndexStatus {
        /** Unknown document status. */
        UNKNOWN,
        /** The document was queued for indexing. */
        QUEUED,
        /** The document is partially indexed. */
        PARTIAL,
        /** The document is partially indexed and is currently being indexed. */
        PARTIAL_AND_INDEXING,
        /** The document is fully indexed. */
        FINISHED
    }

    @NonNull
    private final IndexStatus status;
    /**
     * No range check is done; the value is passed through from the native status.
     */
    private final float progress;

    /**
     * Package-private because instances are only created from native status values by the library.
     */
    IndexProgress(@NonNull final IndexStatus status, final float progress) {
        this.status = status;
        this.progress = progress;
    }

    /**
     * <p>Returns the current status of the index progress.</p>
     *
     * @return The index status.
     */
    @NonNull
    public IndexStatus getStatus() {
        return status;
    }

    /**
     * <p>Returns the current progress of indexing the document.</p>
     *
     * @return The index progress.
     */
    public float getProgress() {
        return progress;
    }
}
