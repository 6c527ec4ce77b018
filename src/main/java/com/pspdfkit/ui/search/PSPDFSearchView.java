package com.pspdfkit.ui.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.ui.ViewModes;

import java.util.List;

/**
 * A view that searches the text of the document's pages and shows the results.
 */
public interface PSPDFSearchView extends ViewModes.ModeView {

    /**
     * Puts the query into the search field, which searches for it; with search, it is searched for
     * also when the field held it already. An empty query clears the results.
     */
    void setQuery(@NonNull String query, boolean search);

    /**
     * Null removes the listener.
     */
    void setSearchViewListener(@Nullable SearchViewListener listener);

    /** Whether the view is on the screen and visible; the search views have it as views. */
    boolean isShown();

    /**
     * Hears how a search goes and which result was picked.
     */
    interface SearchViewListener {
        /**
         * BaseSearchView calls all of these on the main thread.
         */
        void onSearchStarted(@NonNull String query);

        /** Results of the search, a page's at a time. */
        void onMoreSearchResults(@NonNull List<SearchResult> results);

        void onSearchCompleted();

        /** The results were dropped: the query changed or was cleared. */
        void onSearchCleared();

        /**
         * Any error thrown while pages are searched; the search stops after it.
         */
        void onSearchError(Throwable exception);

        /**
         * May be null.
         */
        void onSearchResultSelected(@Nullable SearchResult result);
    }
}
