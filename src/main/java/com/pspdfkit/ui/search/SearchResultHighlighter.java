/*
 * Keeps the search results to highlight and the one that is selected, and turns them into
 * highlight drawables for a page when asked. All state is read and changed while holding the lock
 * on the results list. Each change reports back through the provider's notifications:
 * whole-content notifications when the list changes, page notifications when only the selection
 * moves. loadDrawables then builds a fresh highlight for each result on the requested page,
 * flagging the selected one.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.ui.drawable.DrawableProvider;
import com.pspdfkit.ui.drawable.TransformableDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles drawing search results.
 */
public class SearchResultHighlighter extends DrawableProvider {

    @NonNull
    private final PSPDFConfiguration configuration;
    @NonNull
    private final List<SearchResult> searchResults = new ArrayList<>();

    @Nullable
    private SearchResult selectedResult;

    public SearchResultHighlighter(@NonNull PSPDFConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Replaces all search results.
     */
    public void setSearchResults(@NonNull List<SearchResult> results) {
        synchronized (searchResults) {
            // An equal list returns early, sends no notification and keeps the current selection.
            if (searchResults.equals(results)) {
                return;
            }
            searchResults.clear();
            searchResults.addAll(results);
            // Replacing the list drops the selection, since the old selected result may be gone.
            this.selectedResult = null;
            notifyChanged();
        }
    }

    /**
     * Adds additional search results.
     */
    public void addSearchResults(@NonNull List<SearchResult> results) {
        if (results.isEmpty()) {
            return;
        }
        synchronized (searchResults) {
            // Adding keeps the current selection.
            searchResults.addAll(results);
            notifyChanged();
        }
    }

    /**
     * Sets which search result is currently selected, pass null to select none.
     */
    public void setSelectedSearchResult(@Nullable SearchResult searchResult) {
        synchronized (searchResults) {
            if (searchResult != null) {
                // Membership is tested with contains, so an equal result passes this check.
                if (!searchResults.contains(searchResult)) {
                    throw new IllegalArgumentException("Can't select a SearchResult that wasn't previously provided using PSPDFSearchResultHighlighter#setSearchResults.");
                }
            }
            SearchResult oldResult = this.selectedResult;
            this.selectedResult = searchResult;
            // Only pages whose highlight changes are refreshed: a move from a result on page 3 to
            // one on page 7 refreshes both pages, a move within page 3 refreshes it once, and
            // passing null with nothing selected refreshes nothing.
            if (oldResult != null && searchResult != null) {
                if (oldResult.pageIndex == searchResult.pageIndex) {
                    notifyPageChanged(searchResult.pageIndex);
                } else {
                    notifyPageChanged(oldResult.pageIndex);
                    notifyPageChanged(searchResult.pageIndex);
                }
            } else if (oldResult != null) {
                notifyPageChanged(oldResult.pageIndex);
            } else if (searchResult != null) {
                notifyPageChanged(searchResult.pageIndex);
            }
        }
    }

    /**
     * Clears the current search results.
     */
    public void clearSearchResults() {
        synchronized (searchResults) {
            // An empty list returns early with no notification.
            if (searchResults.isEmpty()) {
                return;
            }
            searchResults.clear();
            this.selectedResult = null;
            notifyChanged();
        }
    }

    @Nullable
    @Override
    public List<TransformableDrawable> loadDrawables(@NonNull Context context, @NonNull PdfDocument document, @IntRange(from = 0L) int pageIndex) {
        synchronized (searchResults) {
            // Returns an empty list when no result lies on the page.
            List<TransformableDrawable> drawables = new ArrayList<>();
            for (SearchResult searchResult : searchResults) {
                if (searchResult.pageIndex == pageIndex) {
                    // The selected result is matched by reference here, so only the very object
                    // passed to setSelectedSearchResult gets the border and pulse, and each newly
                    // loaded selected highlight plays its pulse again.
                    drawables.add(new SearchHighlightDrawable(configuration, context, searchResult, searchResult == selectedResult));
                }
            }
            return drawables;
        }
    }
}
