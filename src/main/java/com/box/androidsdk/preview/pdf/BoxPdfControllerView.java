/*
 * Wraps a PdfFragment in a FrameLayout that inflates the preview controller layout and connects
 * the PSPDFKit thumbnail bar, thumbnail grid, outline, search view and text-selection copy action
 * to that fragment and its event bus. The constructor stores the fragment, configuration and file
 * before setUpViews runs, because the listeners created there read those fields. Each toggle
 * method first hides the other two panels, and visibleView records which panel was last shown,
 * with 0 meaning none. Search runs inline in the AppCompat action bar when getSearchType() is 1
 * and as an overlay otherwise. closeController releases the views, completes the event bus and
 * unsubscribes the Rx subscriptions.
 */
package com.box.androidsdk.preview.pdf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.ui.PSPDFThumbnailBar;
import com.pspdfkit.ui.PSPDFThumbnailGrid;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.ViewModes;
import com.pspdfkit.ui.PSPDFViews;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.search.PSPDFSearchView;

import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class BoxPdfControllerView extends FrameLayout {

    Context context;
    PdfFragment pspdfFragment;
    PSPDFViews pspdfViews;
    PSPDFActivityConfiguration configuration;
    OnPageShownListener pageShownListener;
    CompositeSubscription subscriptions;
    /**
     * Holds 0 when no panel is open, otherwise the resource id recorded by the last showOutline,
     * showThumbnailGrid or showSearchInline call; the hide methods reset it to 0.
     */
    int visibleView;

    BoxFile file;

    public BoxPdfControllerView(Context context, PSPDFActivityConfiguration configuration, PdfFragment pdfFragment, BoxFile file) {
        super(context);
        this.context = context;
        this.configuration = configuration;
        this.pspdfFragment = pdfFragment;
        this.file = file;

        // Created before setUpViews so the ShowPageEvent subscription made there can be added to
        // it and later released by closeController.
        subscriptions = new CompositeSubscription();

        // inflate and add controller
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.box_previewsdk_pdf_controller, null);
        // The inflated layout is attached to this controller with MATCH_PARENT in both directions;
        // setUpViews then builds PSPDFViews from this view tree.
        addViewTo(view, this);

        setUpViews();
    }

    public PdfFragment getPSPDFFragment() {
        return pspdfFragment;
    }

    private void setUpViews() {
        // setup the views
        pspdfViews = new PSPDFViews(this, pspdfFragment, configuration);

        // thumbnail bar
        if (pspdfViews.getThumbnailBar() != null) {
            // Binds the bar to the fragment's document and event bus, then refresh redraws it with
            // that document.
            pspdfViews.getThumbnailBar().setDocument(pspdfFragment.getDocument(), configuration.getConfiguration(), pspdfFragment.getEventBus());
            pspdfViews.getThumbnailBar().setBackgroundColor(getResources().getColor(R.color.box_previewsdk_dark_translucent));
            pspdfViews.getThumbnailBar().refresh();
            pspdfViews.getThumbnailBar().setOnPageChangedListener(new PSPDFThumbnailBar.OnPageChangedListener() {
                @Override
                public void onPageChanged(@NonNull PSPDFThumbnailBar bar, @IntRange(from = 0) int newPageIndex) {
                    // Selecting a page in the bar moves the fragment to that page index.
                    pspdfFragment.setPage(newPageIndex);
                }
            });
        }

        // thumbnail grid / full screen search list
        if (pspdfViews.getThumbnailGrid() != null) {
            // The top padding is the overlay padding dimension, so the grid's first row starts
            // below the toolbar drawn over it.
            final int toolbarDiff = (int) getResources().getDimension(R.dimen.box_previewsdk_overlay_top_padding);
            // put some padding in the view so the toolbar overlays the list
            pspdfViews.getThumbnailGrid().setPadding(0, toolbarDiff, 0, 0);
            pspdfViews.getThumbnailGrid().setDocument(pspdfFragment.getDocument(),
                configuration.getConfiguration(), pspdfFragment.getEventBus());
            // Starts INVISIBLE; showThumbnailGrid makes it VISIBLE and rebinds the document before
            // showing it.
            pspdfViews.getThumbnailGrid().setVisibility(INVISIBLE);
            pspdfViews.getThumbnailGrid().setOnPageClickListener(new PSPDFThumbnailGrid.OnPageClickListener() {
                @Override
                public void onPageClick(@NonNull PSPDFThumbnailGrid gridView, @IntRange(from = 0) int page) {
                    pspdfFragment.setPage(page);
                    gridView.hide();

                    // force view to get new options menu
                    if (context instanceof Activity)
                        ((Activity) context).invalidateOptionsMenu();
                }
            });
        }

        // outline view
        if (pspdfViews.getOutlineView() != null) {
            // put some padding in the view so the toolbar overlays the list
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pspdfViews.getOutlineView().getLayoutParams());
            int toolbarDiff = (int) getResources().getDimension(R.dimen.box_previewsdk_toolbar_height);
            // Unlike the grid, the outline is pushed down by a top margin of the toolbar height
            // rather than by padding.
            lp.setMargins(0, toolbarDiff, 0, 0);
            pspdfViews.getOutlineView().setLayoutParams(lp);
            pspdfViews.getOutlineView().setDocument(pspdfFragment.getDocument(), configuration.getConfiguration(), pspdfFragment.getEventBus());
            // The outline starts hidden and is opened only through showOutline or toggleOutline.
            pspdfViews.getOutlineView().hide();
        }

        // search
        if (pspdfViews.getSearchView() != null) {
            // put some padding in the view so the toolbar overlays the list
            if (pspdfViews.getSearchView() instanceof View) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(((View) pspdfViews.getSearchView()).getLayoutParams());
                int toolbarDiff = (int) getResources().getDimension(R.dimen.box_previewsdk_toolbar_height);
                lp.setMargins(0, toolbarDiff, 0, 0);
                ((View) pspdfViews.getSearchView()).setLayoutParams(lp);
            }

            pspdfViews.getSearchView().setDocument(pspdfFragment.getDocument(), configuration.getConfiguration(), pspdfFragment.getEventBus());
            pspdfViews.getSearchView().hide();
            final SearchResultHighlighter highlighter = new SearchResultHighlighter(configuration.getConfiguration());
            // Registered with the fragment so highlighted search results are drawn over the pages;
            // the listener below feeds this same highlighter.
            pspdfFragment.registerDrawableProvider(highlighter);
            pspdfViews.getSearchView().setSearchViewListener(new PSPDFSearchView.SearchViewListener() {
                @Override
                public void onSearchStarted(@NonNull String query) {
                }
                @Override
                public void onMoreSearchResults(@NonNull List<SearchResult> results) {
                    // Results arrive in batches and are appended, so highlights accumulate until
                    // the search is cleared.
                    highlighter.addSearchResults(results);
                }
                @Override
                public void onSearchCompleted() {
                }
                @Override
                public void onSearchCleared() {
                    highlighter.clearSearchResults();
                }
                @Override
                public void onSearchError(Throwable exception) {
                }
                @Override
                public void onSearchResultSelected(@Nullable SearchResult result) {
                    // A null result is passed on to clear the selection, but only a non-null
                    // result scrolls the page.
                    highlighter.setSelectedSearchResult(result);

                    if (result != null) {
                        // Scrolls to the rectangle spanning all of the result's page rects, on its
                        // page, with 200 as the duration argument; getOptimalRect throws if
                        // pageRects is empty.
                        pspdfFragment.scrollTo(getOptimalRect(result.textBlock.pageRects), result.pageIndex, 200, false);
                    }
                }
            });
        }

        pspdfFragment.registerTextSelectionChangeListener(new com.pspdfkit.ui.special_mode.manager.TextSelectionListenerRegistry.TextSelectionChangeListener() {
            @Override
            public boolean onTextSelectionChange(@Nullable com.pspdfkit.datastructures.TextSnippet oldTextSnippet, @Nullable final com.pspdfkit.datastructures.TextSnippet newTextSnippet) {
                // Returns true for every selection change, old or new snippet, without inspecting
                // either.
                return true;
            }
        });

        pspdfFragment.registerTextSelectionModeChangeListener(new com.pspdfkit.ui.special_mode.manager.TextSelectionListenerRegistry.TextSelectionModeChangeListener() {
            @Override
            public void onEnterTextSelectionMode(@NonNull final com.pspdfkit.ui.special_mode.controller.SelectionController controller) {
                // The copy action mode is only started when the context is an AppCompatActivity,
                // since it is anchored on the toolbar found in that activity.
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity compatActivity = (AppCompatActivity) context;
                    Toolbar myToolbar = (Toolbar) compatActivity.findViewById(
                        R.id.box_previewsdk_toolbar);
                    myToolbar.startActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            mode.getMenuInflater().inflate(R.menu.pdf_action_menu, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Copy is hidden only when the file has a permission set that lacks
                            // CAN_DOWNLOAD; if permissions are null the copy option stays visible.
                            if (file.getPermissions() != null
                                && !file.getPermissions().contains(BoxItem.Permission.CAN_DOWNLOAD)) {
                                // hide the copy option
                                MenuItem copyOption = menu.findItem(R.id.copy);
                                copyOption.setEnabled(false);
                                copyOption.setVisible(false);
                            }
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            if (item.getItemId() == R.id.copy) {
                                // With no controller or no current selection the click is still
                                // consumed by returning true, but nothing is copied and the modes
                                // stay open.
                                if (controller != null && controller.getTextSelection() != null) {
                                    ClipboardManager clipboard = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("",
                                        controller.getTextSelection().text);
                                    clipboard.setPrimaryClip(clip);
                                    Toast toast = Toast
                                        .makeText(context, R.string.copied_to_clipboard,
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                    // Leaves text selection in the fragment and then closes the
                                    // toolbar action mode, so both the highlight and the copy menu
                                    // go away.
                                    controller.exitMode();
                                    mode.finish();
                                }

                                return true;
                            } else {
                                return false;
                            }
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                        }
                    });
                }
            }

            @Override
            public void onExitTextSelectionMode(@NonNull com.pspdfkit.ui.special_mode.controller.SelectionController controller) {
                // No-op.
            }
        });

        if (pspdfViews.getPageNumberOverlay() != null) {
            // The page number overlay stays in the layout but is made fully transparent.
            pspdfViews.getPageNumberOverlay().setAlpha(0);
        }

        // ShowPageEvents are delivered on the main thread, so onPageShown can touch views
        // directly.
        subscriptions.add(pspdfFragment.getEventBus().getEventsOfTypeOnMainThread(DocumentEvents.ShowPageEvent.class).subscribe(new Action1<DocumentEvents.ShowPageEvent>() {
            @Override
            public void call(DocumentEvents.ShowPageEvent showPageEvent) {
                onPageShown(showPageEvent);
            }
        }));
    }

    protected void onPageShown(DocumentEvents.ShowPageEvent showPageEvent) {
        // A listener returning true consumes the event; otherwise, or with no listener set, an
        // open thumbnail grid is closed and visibleView reset to 0.
        if (pageShownListener == null || !pageShownListener.onPageShown(showPageEvent)) {
            if (isGridOn()) {
                visibleView = 0;
                pspdfViews.getThumbnailGrid().hide();
            }
        }
    }

    public void setOnPageShownListener(OnPageShownListener pageShownListener) {
        this.pageShownListener = pageShownListener;
    }

    /**
     * Teardown order: release the views and detach the search listener, trim fragment memory,
     * complete the event bus only if the fragment still has a view, then drop the Rx
     * subscriptions.
     */
    public void closeController() {
        if (pspdfViews != null) {
            pspdfViews.release();
            if (pspdfViews.getSearchView() != null)
                pspdfViews.getSearchView().setSearchViewListener(null);
        }

        if (pspdfFragment != null) {
            pspdfFragment.onLowMemory();
            // shut down event bus
            if (pspdfFragment.getView() != null)
                pspdfFragment.getEventBus().complete();
        }

        // The check keeps a second closeController call from unsubscribing an already unsubscribed
        // CompositeSubscription.
        if (!subscriptions.isUnsubscribed())
            subscriptions.unsubscribe();
    }

    public PSPDFViews getPSPDFViews() {
        return pspdfViews;
    }

    public PSPDFActivityConfiguration getViewConfiguration() {
        return configuration;
    }

    public void setAnchorView(ViewGroup anchorView) {
        // Attaches this controller to the given anchor, filling it in both directions.
        addViewTo(this, anchorView);
    }

    protected void addViewTo(View view, ViewGroup anchor) {
        // The index argument is MATCH_PARENT, which is -1, and ViewGroup.addView treats -1 as
        // appending the view after the existing children.
        anchor.addView(view, LayoutParams.MATCH_PARENT,
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public int getVisibleView() {
        return visibleView;
    }

    public void hideOutline() {
        // Guarded by isDisplayed so visibleView is only reset when the outline was actually open.
        if (pspdfViews.getOutlineView().isDisplayed()) {
            visibleView = 0;
            pspdfViews.getOutlineView().hide();
        }
    }

    public void showOutline() {
        if (!pspdfViews.getOutlineView().isDisplayed()) {
            // Records the outline view's id in visibleView before showing it.
            visibleView = R.id.pspdf__activity_outline_view;
            pspdfViews.getOutlineView().show();
        }
    }

    public void toggleOutline() {
        // Grid and search are closed first so the outline never shares the screen with them after
        // a toggle.
        hideThumbnailGrid();
        hideSearch();
        if (pspdfViews.getOutlineView().isDisplayed()) {
            hideOutline();
        }
        else {
            showOutline();
        }
    }

    public void hideThumbnailGrid() {
        if (isGridOn()) {
            visibleView = 0;
            // Closes the grid through toggleView with VIEW_NONE rather than calling hide on the
            // grid directly.
            pspdfViews.toggleView(ViewModes.ViewMode.VIEW_NONE);
        }
    }

    public void showThumbnailGrid() {
        if (!isGridOn()) {
            // visibleView stores R.id.pspdf__activity_thumbnail_bar for the grid; callers reading
            // getVisibleView compare against that id.
            visibleView = R.id.pspdf__activity_thumbnail_bar;
            pspdfViews.getThumbnailGrid().setVisibility(View.VISIBLE);
            // The document is rebound with the fragment's own configuration each time the grid is
            // shown.
            pspdfViews.getThumbnailGrid().setDocument(pspdfFragment.getDocument(),
                pspdfFragment.getConfiguration(), pspdfFragment.getEventBus());
            pspdfViews.getThumbnailGrid().show();
        }
    }

    public void toggleThumbnailGrid() {
        // Search and outline are hidden first so only the grid remains after the toggle.
        hideSearch();
        hideOutline();

        if (isGridOn()) {
            hideThumbnailGrid();
        }
        else {
            showThumbnailGrid();
        }
    }

    /**
     * When getSearchType() is 1, search is shown inline in the action bar and needs its own teardown.
     */
    public void hideSearch() {
        if (pspdfViews.getSearchView().isDisplayed()) {
            // Inline search also clears the query and restores the action bar, so it goes through
            // hideSearchInline instead of a plain hide.
            if (configuration.getSearchType() == 1) {
                hideSearchInline();
            }
            else {
                visibleView = 0;
                pspdfViews.getSearchView().hide();
            }
        }
    }

    public void toggleSearch() {
        hideOutline();
        hideThumbnailGrid();

        // Inline mode switches between showSearchInline and hideSearchInline; in overlay mode
        // toggleView handles the switch and visibleView is left as it was.
        if (configuration.getSearchType() == 1) {
            if (pspdfViews.getSearchView().isDisplayed())
                hideSearchInline();
            else
                showSearchInline();
        }
        else {
            pspdfViews.toggleView(ViewModes.ViewMode.VIEW_SEARCH);
        }
    }

    public boolean isInlineSearchVisible() {
        // Returns false in overlay mode even when the search view is on screen.
        if (configuration.getSearchType() == 1)
            return pspdfViews.getSearchView().isDisplayed();
        return false;
    }

    public void hideSearchInline() {
        if (configuration.getSearchType() == 1) {
            if (pspdfViews.getSearchView().isDisplayed()) {
                visibleView = 0;
                pspdfViews.getSearchView().hide();

                // reset search
                ( (EditText) ( (View) pspdfViews.getSearchView()).findViewById(R.id.pspdf__search_edit_text_inline)).setText("");
                pspdfViews.getSearchView().setQuery("", true);

                if (context instanceof Activity) {
                    if (context instanceof AppCompatActivity)
                        ((AppCompatActivity) context).getSupportActionBar().setDisplayShowCustomEnabled(false);
                    ((Activity) context).invalidateOptionsMenu();
                }

            }
        }
    }

    public void showSearchInline() {
        if (configuration.getSearchType() == 1) {
            if (!pspdfViews.getSearchView().isDisplayed()) {
                visibleView = R.id.pspdf__search_view_inline;
                // A ClassCastException thrown by show is swallowed, and the field setup below
                // still runs.
                try {
                    pspdfViews.getSearchView().show();
                }
                catch (java.lang.ClassCastException e) {
                    // ignored
                }

                EditText searchEditText = (EditText) ((View) pspdfViews.getSearchView()).findViewById(R.id.pspdf__search_edit_text_inline);
                // Gives the inline text field wrap-content size inside its LinearLayout parent
                // before it takes focus.
                searchEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                searchEditText.requestFocus();
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focusing the field and toggling the soft input opens the keyboard so the user
                // can type straight away.
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

                ((View) pspdfViews.getSearchView()).findViewById(R.id.pspdf__search_btn_back).setVisibility(View.GONE);
                if (context instanceof Activity) {
                    if (context instanceof AppCompatActivity) {
                        AppCompatActivity compatActivity = (AppCompatActivity) context;
                        // The search view becomes the action bar's custom view and is enabled
                        // there; invalidating the menu then rebuilds the options menu for search
                        // mode.
                        compatActivity.getSupportActionBar().setCustomView((View) pspdfViews.getSearchView());

                        compatActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
                    }
                    ((Activity) context).invalidateOptionsMenu();
                }

            }
        }
    }

    public boolean isGridOn() {
        // False when the views or the grid were never created, so callers may use it before or
        // after setup without a null check.
        return !(pspdfViews == null || pspdfViews.getThumbnailGrid() == null)
                && pspdfViews.getThumbnailGrid().isDisplayed();
    }

    /**
     * Lets the owner intercept ShowPageEvents before the default handling in onPageShown.
     */
    public static interface OnPageShownListener {
        /**
         * If true - event has been handled
         *
         * @param showPageEvent the page shown event
         * @return true if event has been handled.
         */
        boolean onPageShown(DocumentEvents.ShowPageEvent showPageEvent);
    }

    /**
     * Builds one rectangle covering all well-formed rects, where well-formed means left < right
     * and bottom < top, with y growing upward. For example, (0,10,5,0) and (3,20,8,12) give left
     * 0, top 20, right 8, bottom 0.
     */
    public static RectF getOptimalRect(List<RectF> rects) {
        if(rects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        } else {
            // The first rect is copied without being checked, so later rects are only merged into
            // it once it is well-formed.
            RectF optimal = new RectF(rects.get(0));

            for(int i = 1; i < rects.size(); ++i) {
                RectF current = rects.get(i);
                // Rects with left >= right or bottom >= top are skipped entirely.
                if(current.left < current.right && current.bottom < current.top) {
                    if(optimal.left < optimal.right && optimal.bottom < optimal.top) {
                        if(optimal.left > current.left) {
                            optimal.left = current.left;
                        }

                        if(optimal.top < current.top) {
                            optimal.top = current.top;
                        }

                        if(optimal.right < current.right) {
                            optimal.right = current.right;
                        }

                        if(optimal.bottom > current.bottom) {
                            optimal.bottom = current.bottom;
                        }
                    } else {
                        // If the running result is still malformed, the current well-formed rect
                        // replaces it instead of being merged.
                        optimal.left = current.left;
                        optimal.top = current.top;
                        optimal.right = current.right;
                        optimal.bottom = current.bottom;
                    }
                }
            }

            return optimal;
        }
    }
}
