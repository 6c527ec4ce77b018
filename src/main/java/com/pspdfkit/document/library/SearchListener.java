package com.pspdfkit.document.library;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.Set;

/** Callback for notifying when a search has completed. */
public interface SearchListener {

    /** The search query has completed, with the matching pages per document UID. */
    void onSearchCompleted(@NonNull String searchString, @NonNull Map<String, Set<Integer>> results);

    /** Provides the generated preview results per document UID. */
    void onSearchPreviewsGenerated(@NonNull String searchString, @NonNull Map<String, Set<PreviewResult>> previewResults);
}
