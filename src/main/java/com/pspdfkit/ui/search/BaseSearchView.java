/*
 * Runs text searches for search views and reports their course. Subclasses build the widgets and
 * decide how a search start, its results, completion, error and clearing are shown; this class
 * runs the search and calls both the subclass hook and the optional search view listener. A search
 * walks the pages one after another on a computation thread, drops pages without hits, and
 * delivers each page's hits on the main thread. Only one search runs at a time, because starting a
 * search, resetting, or detaching from the window cancels the running subscription.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchOptions;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.ViewModes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base of the search views: searches the text of the document's pages, page by page in the
 * background, and hands the results to the view and to its search view listener as they come.
 */
public abstract class BaseSearchView extends FrameLayout implements PSPDFSearchView {

    /**
     * A listener that does nothing, so visibilityListener is never null and callers need no null
     * check.
     */
    private static final ViewModes.OnVisibilityChangedListener NO_VISIBILITY_LISTENER = new ViewModes.OnVisibilityChangedListener() {
        @Override
        public void onShow(@NonNull ViewModes.ModeView view) {
        }

        @Override
        public void onHide(@NonNull ViewModes.ModeView view) {
        }
    };

    /** The field the query is typed into; set by {@link #initViews()}. */
    protected EditText searchInput;
    /**
     * Set by the subclasses' show and hide; read by isDisplayed.
     */
    protected boolean displayed;
    @NonNull protected ViewModes.OnVisibilityChangedListener visibilityListener = NO_VISIBILITY_LISTENER;

    @Nullable private PdfDocument document;
    @Nullable private SearchConfiguration searchConfiguration;
    @Nullable private SearchViewListener searchViewListener;
    /**
     * The running search, or null when none is running, including after a search completed or
     * failed.
     */
    @Nullable private Subscription searchSubscription;

    public BaseSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These hooks run inside the superclass constructor, before the subclass's own field
        // initialisers. A subclass field given a value in its declaration would overwrite whatever
        // these hooks stored in it, so the hooks must set up their own state.
        initViews();
        applyTheme();
    }

    /** Creates the view's views, among them {@link #searchInput}. */
    protected abstract void initViews();

    protected abstract void applyTheme();

    /** A search for the query begins. */
    public abstract void onSearchStarted(@NonNull String queryText);

    /** More results of the running search. */
    public abstract void addSearchResults(@NonNull List<SearchResult> searchResults);

    public abstract void onSearchCompleted();

    public abstract void onSearchError(@NonNull Throwable exception);

    /** Hides what the view shows of a running or finished search. */
    public abstract void hideStatus();

    /** Drops the results shown. */
    protected abstract void clearResults();

    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        // Cancels and clears the previous document's search before switching, so old results never
        // mix with the new document.
        resetSearch();
        this.document = document;
    }

    public void setSearchConfiguration(@Nullable SearchConfiguration searchConfiguration) {
        this.searchConfiguration = searchConfiguration;
    }

    /** Queries shorter than this are not searched for. */
    protected int getStartSearchChars() {
        // Without a search configuration, the library's default minimum length applies.
        return searchConfiguration != null ? searchConfiguration.getStartSearchChars() : SearchConfiguration.DEFAULT_START_SEARCH_CHARS;
    }

    @Override
    public void setSearchViewListener(@Nullable SearchViewListener listener) {
        this.searchViewListener = listener;
    }

    @Override
    public void setOnVisibilityChangedListener(@Nullable ViewModes.OnVisibilityChangedListener listener) {
        // A null listener is replaced by the no-op listener so that visibilityListener stays
        // non-null.
        this.visibilityListener = listener != null ? listener : NO_VISIBILITY_LISTENER;
    }

    @Override
    public boolean isDisplayed() {
        return displayed;
    }

    @Override
    public void setQuery(@NonNull String query, boolean search) {
        // When the text differs, setting it relies on the field's text watcher (the inline view
        // installs one) to run the search. Only when the text is unchanged does the search flag
        // force a new search here.
        if (!query.equals(searchInput.getText().toString())) {
            searchInput.setText(query);
        } else if (search) {
            resetSearch();
            // A query that is too short is cleared but not searched.
            if (query.length() >= getStartSearchChars()) {
                performSearch(query);
            }
        }
    }

    /**
     * Searches the pages' text for the query, ignoring case: each page's results are handed on as
     * soon as the page is searched.
     */
    protected void performSearch(@NonNull final String query) {
        // With no document set, the call does nothing at all and neither hook is called.
        if (document == null) {
            return;
        }
        cancelSearch();
        // The search keeps working on the document that was current when it started.
        final PdfDocument searched = document;
        final SearchOptions options = new SearchOptions.Builder(getContext()).build();
        onSearchStarted(query);
        if (searchViewListener != null) {
            searchViewListener.onSearchStarted(query);
        }
        // Emits page indices 0 to pageCount minus 1. concatMap keeps them in page order, and defer
        // holds back each page's search until concatMap subscribes to it, so pages are searched
        // one at a time. The work runs on the computation scheduler and results come back on the
        // main thread for view updates.
        searchSubscription = Observable.range(0, searched.getPageCount())
                .concatMap(new Func1<Integer, Observable<List<SearchResult>>>() {
                    @Override
                    public Observable<List<SearchResult>> call(final Integer pageIndex) {
                        return Observable.defer(new Func0<Observable<List<SearchResult>>>() {
                            @Override
                            public Observable<List<SearchResult>> call() {
                                return Observable.just(searchPage(searched, pageIndex, query, options));
                            }
                        });
                    }
                })
                .filter(new Func1<List<SearchResult>, Boolean>() {
                    @Override
                    public Boolean call(List<SearchResult> results) {
                        // Pages without hits are dropped, so neither the view nor the listener
                        // ever gets an empty list.
                        return !results.isEmpty();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchResult>>() {
                    @Override
                    public void call(List<SearchResult> results) {
                        // The listener has the results before the view may pick one of them.
                        if (searchViewListener != null) {
                            searchViewListener.onMoreSearchResults(results);
                        }
                        addSearchResults(results);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clears the subscription reference first, because the failed search no
                        // longer needs cancelling.
                        searchSubscription = null;
                        onSearchError(throwable);
                        if (searchViewListener != null) {
                            searchViewListener.onSearchError(throwable);
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // The search has finished, so there is nothing left to cancel.
                        searchSubscription = null;
                        onSearchCompleted();
                        if (searchViewListener != null) {
                            searchViewListener.onSearchCompleted();
                        }
                    }
                });
    }

    @NonNull
    private static List<SearchResult> searchPage(@NonNull PdfDocument document, int pageIndex, @NonNull String query,
                                                 @NonNull SearchOptions options) {
        List<SearchResult> results = new ArrayList<>();
        String text = document.getPageText(pageIndex);
        // With ignoreCase set, both the page text and the query are lower-cased in the same
        // locale, so offsets are found in the lower-cased text.
        String haystack = options.ignoreCase ? text.toLowerCase(Locale.getDefault()) : text;
        String needle = options.ignoreCase ? query.toLowerCase(Locale.getDefault()) : query;
        // Each next match is looked for after the end of the previous one, so overlapping matches
        // are not counted. For example, "aa" in "aaaa" is found at 0 and 2. An empty query ends
        // the loop at once and yields no results.
        for (int index = haystack.indexOf(needle); index >= 0 && !needle.isEmpty(); index = haystack.indexOf(needle, index + needle.length())) {
            // The range is built from the match's start offset and the query's length.
            results.add(SearchResult.createFromText(document, pageIndex, new Range(index, needle.length()), options.contextLength));
        }
        return results;
    }

    private void cancelSearch() {
        // Unsubscribing stops further deliveries. The reference is set to null so a second cancel
        // does nothing.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
    }

    /**
     * Stops the running search and drops the results.
     */
    protected void resetSearch() {
        // Cancelling first ensures that no page results of the old search arrive after the results
        // are cleared.
        cancelSearch();
        clearResults();
        hideStatus();
        if (searchViewListener != null) {
            searchViewListener.onSearchCleared();
        }
    }

    /**
     * Hands the picked result to the search view listener.
     */
    protected void selectResult(@Nullable SearchResult result) {
        if (searchViewListener != null) {
            // The result may be null and is passed on as it is.
            searchViewListener.onSearchResultSelected(result);
        }
    }

    protected void showKeyboard() {
        // The field takes focus first so that the soft keyboard attaches to it.
        searchInput.requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the search so that its callbacks do not reach a view that has left the window.
        cancelSearch();
        super.onDetachedFromWindow();
    }
}
