package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.ui.search.BaseSearchView;
import com.pspdfkit.ui.search.PSPDFSearchViewInline;
import com.pspdfkit.ui.search.PSPDFSearchView;

/**
 * Holds the views shown over a document fragment: the outline, the page number, the search view,
 * the thumbnail bar and the thumbnail grid, found by id in the given layout. Views the activity
 * configuration turns off are hidden and not handed out. Of the outline, the search and the grid
 * one is shown at a time: the view mode.
 */
public class PSPDFViews implements ViewModes.OnVisibilityChangedListener {

    @NonNull private final PdfFragment fragment;
    @Nullable private final PSPDFOutlineView outlineView;
    @Nullable private final TextView pageNumberOverlay;
    @Nullable private final PSPDFSearchView searchView;
    @Nullable private final PSPDFThumbnailBar thumbnailBar;
    @Nullable private final PSPDFThumbnailGrid thumbnailGrid;
    /**
     * Changes only through onShow and onHide, as the mode views report back. toggleView never sets
     * it itself.
     */
    @NonNull private ViewModes.ViewMode viewMode = ViewModes.ViewMode.VIEW_NONE;

    public PSPDFViews(@NonNull FrameLayout root, @NonNull PdfFragment fragment, @NonNull PSPDFActivityConfiguration configuration) {
        this.fragment = fragment;
        // A view the configuration turns off stays in the layout as GONE, and its field is null,
        // so it is neither shown nor handed out.
        outlineView = find(root, R.id.pspdf__activity_outline_view, configuration.isOutlineEnabled());
        pageNumberOverlay = find(root, R.id.pspdf__activity_page_overlay, configuration.isShowPageNumberOverlay());
        thumbnailBar = find(root, R.id.pspdf__activity_thumbnail_bar, configuration.isThumbnailBarEnabled());
        thumbnailGrid = find(root, R.id.pspdf__activity_thumbnail_grid, configuration.isThumbnailGridEnabled());

        // Inline search goes in the action bar when shown, so it is not laid out here.
        boolean inline = configuration.getSearchType() == PSPDFActivityConfiguration.SEARCH_INLINE;
        BaseSearchView search = null;
        // The modular search view is inflated from its stub only when it is needed. Otherwise the
        // stub is never inflated.
        if (configuration.isSearchEnabled() && !inline) {
            search = (BaseSearchView) ((ViewStub) root.findViewById(R.id.pspdf__activity_search_view_modular_stub)).inflate();
        } else if (configuration.isSearchEnabled()) {
            // The inline view is built but never added to root. Whoever shows it places it in the
            // action bar.
            PSPDFSearchViewInline inlineSearch = new PSPDFSearchViewInline(root.getContext());
            inlineSearch.setId(R.id.pspdf__search_view_inline);
            inlineSearch.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (configuration.getInlineSearchThemeConfiguration() != null) {
                inlineSearch.setThemeConfiguration(configuration.getInlineSearchThemeConfiguration());
            }
            search = inlineSearch;
        }
        if (search != null) {
            search.setSearchConfiguration(configuration.getSearchConfiguration());
        }
        searchView = search;

        // Only these three views take part in the view mode. The thumbnail bar and the page number
        // are shown alongside them.
        for (ViewModes.ModeView view : new ViewModes.ModeView[]{outlineView, searchView, thumbnailGrid}) {
            if (view != null) {
                view.setOnVisibilityChangedListener(this);
            }
        }
    }

    /**
     * @return the view with the id when it is on, else null; a view that is off is hidden
     */
    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> T find(@NonNull View root, int id, boolean on) {
        // An id missing from the layout gives null whatever on says. The unchecked cast fails only
        // where the caller assigns a view of the wrong type.
        View view = root.findViewById(id);
        if (view != null && !on) {
            view.setVisibility(View.GONE);
            return null;
        }
        return (T) view;
    }

    /** The outline view. */
    @Nullable
    public PSPDFOutlineView getOutlineView() {
        return outlineView;
    }

    /** The page number shown over the document. */
    @Nullable
    public TextView getPageNumberOverlay() {
        return pageNumberOverlay;
    }

    /** The search view. */
    @Nullable
    public PSPDFSearchView getSearchView() {
        return searchView;
    }

    @Nullable
    public PSPDFThumbnailBar getThumbnailBar() {
        return thumbnailBar;
    }

    @Nullable
    public PSPDFThumbnailGrid getThumbnailGrid() {
        return thumbnailGrid;
    }

    /**
     * Shows the view of the view mode, hiding the one shown; the mode shown already is left, and
     * {@link ViewModes.ViewMode#VIEW_NONE} hides all.
     */
    public void toggleView(@NonNull ViewModes.ViewMode mode) {
        ViewModes.ModeView current = viewOf(viewMode);
        // Asking for the mode already shown hides it and shows nothing, so calling this twice with
        // one mode opens and then closes its view.
        ViewModes.ModeView next = mode == viewMode ? null : viewOf(mode);
        if (current != null) {
            current.hide();
        }
        if (next != null) {
            next.show();
        }
    }

    @Nullable
    private ViewModes.ModeView viewOf(@NonNull ViewModes.ViewMode mode) {
        switch (mode) {
            case VIEW_OUTLINE:
                return outlineView;
            case VIEW_SEARCH:
                return searchView;
            case VIEW_THUMBNAIL_GRID:
                return thumbnailGrid;
            default:
                return null;
        }
    }

    @NonNull
    private ViewModes.ViewMode modeOf(@NonNull ViewModes.ModeView view) {
        if (view == outlineView) {
            return ViewModes.ViewMode.VIEW_OUTLINE;
        } else if (view == searchView) {
            return ViewModes.ViewMode.VIEW_SEARCH;
        } else if (view == thumbnailGrid) {
            return ViewModes.ViewMode.VIEW_THUMBNAIL_GRID;
        }
        return ViewModes.ViewMode.VIEW_NONE;
    }

    @Override
    public void onShow(@NonNull ViewModes.ModeView view) {
        // The view may have been shown directly rather than through toggleView. Hiding the
        // previous view here keeps one shown at a time. viewMode is set first, so the previous
        // view's onHide does not reset it to VIEW_NONE.
        ViewModes.ModeView current = viewOf(viewMode);
        viewMode = modeOf(view);
        if (current != null && current != view) {
            current.hide();
        }
        if (view == thumbnailGrid) {
            // The grid may have missed page changes while hidden, so it is set to the fragment's
            // page.
            thumbnailGrid.setSelectedPage(fragment.getPage());
        }
    }

    @Override
    public void onHide(@NonNull ViewModes.ModeView view) {
        // Only the view of the current mode clears it. Hiding the previous view during a switch
        // leaves the new mode in place.
        if (modeOf(view) == viewMode) {
            viewMode = ViewModes.ViewMode.VIEW_NONE;
        }
    }

    /**
     * Releases the views' listeners and their subscriptions to the document's events.
     */
    public void release() {
        // The listeners are dropped first, so views hidden during teardown no longer report here.
        for (ViewModes.ModeView view : new ViewModes.ModeView[]{outlineView, searchView, thumbnailGrid}) {
            if (view != null) {
                view.setOnVisibilityChangedListener(null);
            }
        }
        if (thumbnailBar != null) {
            thumbnailBar.setOnPageChangedListener(null);
            thumbnailBar.release();
        }
        if (thumbnailGrid != null) {
            thumbnailGrid.setOnPageClickListener(null);
            thumbnailGrid.release();
        }
    }
}
