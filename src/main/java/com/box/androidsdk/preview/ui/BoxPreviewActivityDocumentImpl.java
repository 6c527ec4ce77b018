/*
 * Adapts the base preview activity implementation to PDF documents: it listens for document events
 * from the view pager and drives a BoxPdfControllerView that provides inline search, a thumbnail
 * grid and an outline. The controller view is looked up or created only in onDocumentLoaded, so
 * most methods check it for null first. Until a document has loaded, the menu hides the document
 * items and menu selections are ignored. Page, search and grid state are saved in the bundle, then
 * reapplied at different points: the page on load, search in onResume, and the grid on the next
 * onPrepareOptionsMenu. Taps on pages or on the document toggle the toolbar together with the
 * lower overlays, which are the thumbnail bar and the page number overlay.
 */
package com.box.androidsdk.preview.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.fragments.BoxPSPDFFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewDocumentFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;
import com.box.androidsdk.preview.pdf.BoxPdfControllerView;
import com.pspdfkit.document.SaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Preview activity implementation for documents, with a BoxPdfControllerView for additional pdf functionality
 */
public class BoxPreviewActivityDocumentImpl extends BoxPreviewActivityImpl implements DocumentListener, BoxPdfControllerView.OnPageShownListener {

    /**
     * Bundle keys that saveInstanceState writes and onRestoreInstanceState reads back.
     */
    private static final String CURRENT_PAGE_KEY = "BoxPreviewActivityDocumentImpl.CurrentPageKey";
    private static final String IN_INLINE_SEARCH_KEY = "BoxPreviewActivityDocumentImpl.InInlineSearch";
    private static final String IS_GRID_ON_KEY = "BoxPreviewActivityDocumentImpl.IsGridOn";

    /**
     * Set in onDocumentLoaded, so it stays null until the first document loads.
     * onDocumentLoadFailed and onDestroy close it but leave the reference in place.
     */
    protected BoxPdfControllerView mPdfControllerView;

    /**
     * Zero-based page index, updated by onPageChanged and passed to setPage once the document
     * loads.
     */
    private int currentPage;
    /**
     * Records that inline search was open when state was saved. onResume consumes it and resets it
     * to false.
     */
    private boolean inInlineSearch;
    /**
     * Grid state read from the bundle. It is also written back on save while the controller is
     * still null, so the value survives a second recreation that happens before the document
     * loads.
     */
    private boolean gridOnSaved;
    /**
     * Set on restore. The first onPrepareOptionsMenu that runs with a non-null controller applies
     * gridOnSaved and then clears this flag.
     */
    private boolean pendingGridRestore = false;

    // This is to indicate if toolbar is visible along with the other overlay views
    private boolean toolbarVisible;

    /**
     * Becomes true only in onDocumentLoaded. Until then onPrepareOptionsMenu hides the document
     * items and onOptionsItemSelected returns false.
     */
    private boolean documentLoaded = false;
    private boolean hasOutline;

    /**
     * Ids of the document menu items, all of which depend on the controller view, hidden while no
     * document is loaded.
     */
    private HashSet<Integer> hiddenMenuItemIds = new HashSet<>();

    public BoxPreviewActivityDocumentImpl(AppCompatActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);

        // When the activity starts in immersive mode, the toolbar is shown and animated in right
        // away.
        if (mInImmersiveMode) {
            showAndAnimateToolbar();
        }

        hiddenMenuItemIds.add(R.id.box_previewsdk_menu_cancel_search);
        hiddenMenuItemIds.add(R.id.box_previewsdk_menu_pdf_grid);
        hiddenMenuItemIds.add(R.id.box_previewsdk_menu_search);
        hiddenMenuItemIds.add(R.id.box_previewsdk_menu_outline);
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putInt(CURRENT_PAGE_KEY, currentPage);
        outState.putBoolean(IN_INLINE_SEARCH_KEY, inInlineSearch);
        // If the controller exists, its live grid state is saved; otherwise the last restored
        // value is passed through unchanged.
        if (mPdfControllerView != null) {
            outState.putBoolean(IS_GRID_ON_KEY, mPdfControllerView.isGridOn());
        } else {
            outState.putBoolean(IS_GRID_ON_KEY, gridOnSaved);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt falls back to 0 when the key is missing, so the document then opens on its first
        // page.
        currentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        inInlineSearch = savedInstanceState.getBoolean(IN_INLINE_SEARCH_KEY);
        gridOnSaved = savedInstanceState.getBoolean(IS_GRID_ON_KEY);
        // The controller does not exist yet at restore time, so applying the grid is deferred to
        // onPrepareOptionsMenu.
        pendingGridRestore = true;
    }

    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu(menu);
        // Document items are inflated after the base menu, so both sets appear in the same menu.
        activity.getMenuInflater().inflate(R.menu.box_previewsdk_document_menu, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide certain menu items before document loads
        if (!documentLoaded) {
            // Only the four ids in hiddenMenuItemIds are hidden here, and the other items keep
            // their current visibility. Returning true still lets the menu be displayed.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (hiddenMenuItemIds.contains(item.getItemId())) {
                    item.setVisible(false);
                }
            }

            return true;
        }

        // While inline search is open, every item except cancel search is hidden and the action
        // bar title is turned off.
        if (mPdfControllerView != null
                && mPdfControllerView.isInlineSearchVisible()) {
            // Inline search is visible. Show cancel search.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.box_previewsdk_menu_cancel_search) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }

            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            // Hide cancel search
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.box_previewsdk_menu_cancel_search) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
            }

            // If we're not showing inline search, we need to ensure the title is visible.
            if (mPdfControllerView != null && !mPdfControllerView.isInlineSearchVisible()) {
                BoxPreviewFragment frag = getCurrentPreviewFragment();
                if (frag instanceof BoxPreviewDocumentFragment) {
                    // Show the title because it was hidden in inline search
                    activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                    updateTitle(frag);
                }
            }


        }

        // update the grid on icon
        if (mPdfControllerView != null) {
            int iconId = -1;

            // Restoring with the grid on shows the grid, hides the overlays and sets the icon to
            // the description icon. Restoring with it off hides the grid and shows the overlays.
            // In both cases the restore runs only once.
            if (pendingGridRestore) {
                if (gridOnSaved) {
                    iconId = R.drawable.ic_description_white_24dp;
                    mPdfControllerView.showThumbnailGrid();
                    hideToolbarOverlays();
                    gridOnSaved = false;
                } else {
                    iconId = R.drawable.ic_box_previewsdk_apps_white_24dp;
                    mPdfControllerView.hideThumbnailGrid();
                    showToolbarOverlays();
                }

                pendingGridRestore = false;
            } else if (mPdfControllerView.isGridOn()) {
                iconId = R.drawable.ic_description_white_24dp;
            } else {
                iconId = R.drawable.ic_box_previewsdk_apps_white_24dp;
            }

            // Relies on the grid item having been inflated by inflateMenu; findItem would return
            // null if it were missing.
            MenuItem gridIconItem = menu.findItem(R.id.box_previewsdk_menu_pdf_grid);
            gridIconItem.setIcon(iconId);
        }

        return true;
    }

    @Override
    public boolean canChangeMenuItemVisibility() {
        // Prevent any menu hiding from overriding inline search
        if (mPdfControllerView != null
                && mPdfControllerView.isInlineSearchVisible()) {
            // Returning false while inline search is visible keeps the base class from changing
            // the visibility of the search-mode menu.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onPageShown(DocumentEvents.ShowPageEvent event) {
        // Outside immersive mode, showing a page brings back the lower overlays. The menu is then
        // invalidated so onPrepareOptionsMenu runs again.
        if (!mInImmersiveMode) {
            showToolbarOverlays();
        }

        activity.invalidateOptionsMenu();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch below calls mPdfControllerView without a null check, so this guard relies
        // on documentLoaded being set only after the controller is assigned.
        if (!documentLoaded) {
            // Abort if our document is not yet loaded. Otherwise it
            // could make the app crash.
            return false;
        }

        BoxPreviewFragment fragment = getCurrentPreviewFragment();
        if (fragment instanceof BoxPreviewDocumentFragment) {

            int itemId = item.getItemId();
            // inInlineSearch is read back after the toggle, so it matches whether search ended up
            // open or closed.
            if (itemId == R.id.box_previewsdk_menu_search) {
                mPdfControllerView.toggleSearch();
                inInlineSearch = mPdfControllerView.isInlineSearchVisible();
                return true;
            } else if (itemId == R.id.box_previewsdk_menu_cancel_search) {
                if (fragment instanceof BoxPreviewDocumentFragment) {
                    mPdfControllerView.toggleSearch();
                    inInlineSearch = false;
                    return true;
                }
            } else if (itemId == R.id.box_previewsdk_menu_pdf_grid) {
                // After toggling, the overlays follow the new grid state, and invalidating the
                // menu lets onPrepareOptionsMenu swap the grid icon.
                mPdfControllerView.toggleThumbnailGrid();

                // hide/show the lower overlays
                if (mPdfControllerView.isGridOn()) {
                    hideToolbarOverlays();
                } else {
                    showToolbarOverlays();
                }

                // refresh the menu since icon may change
                activity.invalidateOptionsMenu();
                return true;
            } else if (itemId == R.id.box_previewsdk_menu_outline) {
                // toggle the outline
                mPdfControllerView.toggleOutline();
                return true;
            }
        }

        // Items that are not handled above, and any fragment that is not a document fragment, fall
        // through to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        if (mPdfControllerView != null) {
            // Reopens the search that was recorded at save time and clears the flag, so the reopen
            // happens only once.
            if (inInlineSearch) {
                mPdfControllerView.showSearchInline();
                inInlineSearch = false;
            }
        }
    }

    @Override
    protected void initViewPager() {
        super.initViewPager();
        // Registers this object as the pager's document listener, so load, click and page
        // callbacks reach the methods below.
        mBoxViewPager.setDocumentListener(this);
    }

    @Override
    public void onDestroy() {
        if (mPdfControllerView != null) {
            // The controller is closed before the base teardown runs.
            mPdfControllerView.closeController();
        }
        super.onDestroy();
    }

    @Override
    public void onDocumentLoaded(final PdfDocument pdfDocument) {
        BoxPreviewFragment fragment = getCurrentPreviewFragment();
        // Load events are ignored unless the current page is a document fragment and the document
        // is non-null.
        if (fragment instanceof BoxPreviewDocumentFragment && pdfDocument != null) {
            BoxPreviewDocumentFragment pdfFragment = (BoxPreviewDocumentFragment) fragment;

            pdfFragment.onDocumentLoaded();

            // The existing controller is kept only if it wraps this fragment's PdfFragment.
            // Otherwise the layout is searched for a controller view by id, and a new one is built
            // and anchored to the overlay container only if none is found.
            if (mPdfControllerView == null || !(mPdfControllerView.getPSPDFFragment() == pdfFragment.getPdfFragment())) {
                ViewGroup panel = (ViewGroup) activity.findViewById(R.id.box_previewsdk_overlay_container);
                BoxPSPDFFragment psPDFFragment = (BoxPSPDFFragment) pdfFragment.getPdfFragment();
                mPdfControllerView = (BoxPdfControllerView)activity.findViewById(R.id.box_previewsdk_pdf_controller_view);
                if (mPdfControllerView == null) {
                    mPdfControllerView = new BoxPdfControllerView(activity, psPDFFragment.getViewConfiguration(), psPDFFragment, boxFile);
                    mPdfControllerView.setAnchorView(panel);
                    mPdfControllerView.setOnPageShownListener(this);
                }
            }

            hasOutline = BoxPreviewUtils.hasOutline(pdfDocument);

            // Marked loaded before the menu is invalidated, so the rebuilt menu shows the document
            // items.
            documentLoaded = true;

            // Jumps to the restored page without animation. On a fresh start this is page 0.
            pdfFragment.getPdfFragment().setPage(currentPage, false);

            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDocumentLoadFailed(Throwable throwable) {
        BoxPreviewFragment fragment = getCurrentPreviewFragment();
        if (fragment instanceof BoxPreviewDocumentFragment) {
            // If document cannot be loaded, we want to remove the PdfFragment
            // so that a nonrecoverable error message can be displayed to the user.
            BoxPreviewDocumentFragment pdfFragment = (BoxPreviewDocumentFragment) fragment;
            // The PdfFragment is removed so that the unavailable message can take its place.
            PdfFragment frag = pdfFragment.getPdfFragment();
            if (frag != null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.remove(frag);
                ft.commit();
            }

            pdfFragment.showUnavailable(activity.getResources().getString(R.string.preview_unavailable));
        }


        if (mPdfControllerView != null) {
            mPdfControllerView.closeController();
        }
    }

    @Override
    public void onDocumentZoomed(PdfDocument pdfDocument, int pageIndex, float scaleFactor) {
        //no-op
    }

    @Override
    public void onDocumentSaveFailed(Throwable throwable) {
        //no-op
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument pdfDocument, @NonNull SaveOptions saveOptions) {
        //no-op
        return true;
    }

    @Override
    public void onDocumentSaved(PdfDocument pdfDocument) {
        //no-op
    }

    @Override
    public boolean onPageClick(PdfDocument document, int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition, @Nullable com.pspdfkit.annotations.AbstractAnnotation clickedAnnotation) {
        // Only taps that do not hit an annotation are consumed. If the controller reports a
        // visible view other than 0, the tap just hides the soft keyboard; otherwise it toggles
        // the toolbar and overlays.
        if (clickedAnnotation == null) {
            if (mPdfControllerView.getVisibleView() != 0) {
                applyDarkTheme();
            } else {
                // Toggle our control visibility
                if (toolbarVisible) {
                    hideAndAnimateToolbar();
                    hideToolbarOverlays();
                } else {
                    showAndAnimateToolbar();
                    showToolbarOverlays();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        // Uses the same toggle as a page tap, but returns false.
        if (toolbarVisible) {
            hideAndAnimateToolbar();
            hideToolbarOverlays();
        } else {
            showAndAnimateToolbar();
            showToolbarOverlays();
        }
        return false;
    }

    @Override
    public void onPageChanged(PdfDocument document, int pageIndex) {
        // Page changes that arrive before the controller and its views exist are dropped, and
        // currentPage is not updated either.
        if (mPdfControllerView == null || mPdfControllerView.getPSPDFViews() == null) {
            return;
        }

        if (mPdfControllerView.getPSPDFViews().getPageNumberOverlay() != null) {
            // pageIndex is zero-based, so index 4 in a 10-page document is shown with the values 5
            // and 10.
            String pageMessage = String.format(activity.getResources().getString(R.string.box_previewsdk_page_overlay), pageIndex + 1, document.getPageCount());
            mPdfControllerView.getPSPDFViews().getPageNumberOverlay().setText(pageMessage);
            // The running animation is cancelled so that quick page flips restart the fade. The
            // overlay appears immediately and then fades out after 1500 ms. The second animation
            // clears the listener so the fade does not repeat.
            mPdfControllerView.getPSPDFViews().getPageNumberOverlay().animate().cancel();
            mPdfControllerView.getPSPDFViews().getPageNumberOverlay().animate().alpha(1.0f).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mPdfControllerView.getPSPDFViews().getPageNumberOverlay().animate().alpha(0.0f).setStartDelay(1500).setListener(null);
                }

            });
        }

        // Stored so that saveInstanceState keeps the last page that was shown.
        currentPage = pageIndex;
    }

    @Override
    public boolean isPagingEnabled() {
        // disable paging
        return false;
    }

    //==================================================================================
    //   Private Helpers
    //==================================================================================

    private void applyDarkTheme() {
        // Hides the soft keyboard when a view has focus; this helper does nothing else.
        if (activity.getCurrentFocus() != null) {
            // Hide the soft keyboard
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Use this method to hide the lower UI elements.
     */
    private void hideToolbarOverlays() {
        if (mPdfControllerView == null) return;

        applyDarkTheme();
        // The overlays stay in place while the search view is shown, and toolbarVisible is only
        // cleared when they actually hide.
        if (mPdfControllerView.getPSPDFViews().getSearchView() == null
                || !mPdfControllerView.getPSPDFViews().getSearchView().isShown()) {
            toolbarVisible = false;
            if (mPdfControllerView.getViewConfiguration().isThumbnailBarEnabled()) {
                ArrayList<Animator> animations = new ArrayList<>();
                // The page number overlay moves down by the thumbnail bar's height so that the two
                // views stay aligned. With a 120 px bar, both animate from 0 to 120.
                animations.add(ObjectAnimator.
                        ofFloat(mPdfControllerView.getPSPDFViews().getThumbnailBar(), "translationY", 0, mPdfControllerView.getPSPDFViews().getThumbnailBar().getHeight()));
                if (mPdfControllerView.getViewConfiguration().isShowPageNumberOverlay()) {
                    animations.add(ObjectAnimator.
                            ofFloat(mPdfControllerView.getPSPDFViews().getPageNumberOverlay(), "translationY", 0, mPdfControllerView.getPSPDFViews().getThumbnailBar().getHeight()));
                }
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animations);
                animatorSet.start();
            }
        }
    }

    /**
     * Use this method to show the lower UI elements.
     */
    private void showToolbarOverlays() {
        if (mPdfControllerView == null) return;

        // Unlike hiding, showing does not check for the search view, so it always marks the
        // toolbar as visible.
        toolbarVisible = true;

        if (mPdfControllerView.getViewConfiguration().isThumbnailBarEnabled()) {
            ArrayList<Animator> animations = new ArrayList<>();
            // Both views animate from their current offset back to 0, so showing works even if
            // they were only partly hidden.
            animations.add(ObjectAnimator.
                    ofFloat(mPdfControllerView.getPSPDFViews().getThumbnailBar(), "translationY", mPdfControllerView.getPSPDFViews().getThumbnailBar().getTranslationY(), 0));
            if (mPdfControllerView.getViewConfiguration().isShowPageNumberOverlay()) {
                animations.add(ObjectAnimator.
                        ofFloat(mPdfControllerView.getPSPDFViews().getPageNumberOverlay(), "translationY", mPdfControllerView.getPSPDFViews().getPageNumberOverlay().getTranslationY(), 0));
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animations);
            animatorSet.start();
        }
    }

    @Override
    public boolean supportsImmersiveMode() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the grid, then inline search, and each step consumes a single press.
        // Returning false lets the caller handle back normally.
        if (mPdfControllerView != null) {
            // First check to cancel the grid if it is on
            if (mPdfControllerView.isGridOn()) {
                // stop the grid
                mPdfControllerView.toggleThumbnailGrid();
                activity.invalidateOptionsMenu();
                return true;
            }

            if (mPdfControllerView.isInlineSearchVisible()) {
                mPdfControllerView.toggleSearch();
                inInlineSearch = false;
                activity.invalidateOptionsMenu();
                return true;
            }
        }

        return false;
    }
}
