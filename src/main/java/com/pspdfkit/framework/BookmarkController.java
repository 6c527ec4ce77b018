/*
 * Connects a PdfFragment to the bookmark manager of whichever document it currently shows. It
 * registers as the fragment's document listener and moves its bookmark subscription from the old
 * document to the new one on each load. Change events from the manager are forwarded to a single
 * outside listener. The outline operations add a bookmark for the current page, set sort keys and
 * names, navigate to a bookmark, and remove bookmarks, and each sends an analytics event.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.bookmarks.BookmarkManager;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.SaveOptions;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.outline.BookmarkOutline;

import java.util.Collections;
import java.util.List;

import rx.functions.Action0;

/**
 * This place glues {@link BookmarkManager} and {@link PdfFragment} together.
 */
public final class BookmarkController implements BookmarkManager.BookmarkListener, DocumentListener, BookmarkOutline {

    /**
     * The fragment whose current page is used when adding and checking bookmarks, and which is
     * moved to a bookmark's page on selection.
     */
    @NonNull private final PdfFragment pageView;

    /**
     * The document whose bookmark manager this controller is subscribed to. It is replaced in
     * onDocumentLoaded.
     */
    @Nullable private PdfDocument document;

    /**
     * Holds at most one outside listener, so a second addListener call replaces the first.
     */
    @Nullable private BookmarkManager.BookmarkListener listener;

    /**
     * Creates the bookmark controller with the {@link PdfFragment} to manipulate.
     */
    public BookmarkController(@NonNull final PdfFragment pdfFragment) {
        pageView = pdfFragment;
        // Picks up a document that is already loaded, since onDocumentLoaded only covers later
        // loads.
        document = pdfFragment.getDocument();

        pageView.registerDocumentListener(this);

        // If a document is loaded, hook up to it.
        if (document != null) {
            document.getBookmarkManager().addBookmarkListener(this);
        }
    }

    @Override
    public List<Bookmark> getBookmarks() {
        return document == null ? Collections.<Bookmark>emptyList() : document.getBookmarkManager().getBookmarks();
    }

    @Override
    public void clear() {
        // Adds a bookmark for the fragment's current page. Nothing happens without a document or
        // when the page index is negative, and the analytics event is sent only after the add
        // completes.
        final int pageIndex = pageView.getPage();
        if (document != null && pageIndex >= 0) {
            final Bookmark bookmark = new Bookmark(pageIndex);
            document.getBookmarkManager().addBookmark(bookmark).subscribe(new Action0() {
                @Override
                public void call() {
                    FrameworkRegistry.getAnalyticsDispatcher().createEvent("add_bookmark").addBookmark(bookmark).send();
                }
            });
        }
    }

    @Override
    public void insertBookmark(@NonNull Bookmark bookmark, int index) {
        // The index is stored as the bookmark's sort key; no other bookmark is reordered here.
        bookmark.setSortKey(index);

        FrameworkRegistry.getAnalyticsDispatcher().createEvent("sort_bookmark").addBookmark(bookmark).send();
    }

    @Override
    public void renameBookmark(@NonNull Bookmark bookmark, @NonNull String name) {
        bookmark.setName(name);

        FrameworkRegistry.getAnalyticsDispatcher().createEvent("rename_bookmark").addBookmark(bookmark).send();
    }

    @Override
    public void addBookmark(@NonNull Bookmark bookmark) {
        final Integer page = bookmark.getPage();
        // Bookmarks without a page are skipped. For the others an analytics event is sent and the
        // fragment jumps to that page.
        if (page == null) {
            return;
        }

        FrameworkRegistry.getAnalyticsDispatcher().createEvent("tap_bookmark_in_bookmark_list").addBookmark(bookmark).send();
        pageView.setPage(page, true);
    }

    @Override
    public boolean removeBookmark(@NonNull Bookmark bookmark) {
        boolean success = false;
        if (document != null) {
            // The analytics event is sent only when the manager reports that it removed the
            // bookmark.
            success = document.getBookmarkManager().removeBookmark(bookmark);
            if (success) {
                FrameworkRegistry.getAnalyticsDispatcher().createEvent("remove_bookmark").addBookmark(bookmark).send();
            }
        }
        return success;
    }

    @Override
    public boolean hasBookmarks() {
        // The document is read from the fragment rather than the field.
        final PdfDocument document = pageView.getDocument();
        final int pageIndex = pageView.getPage();
        if (document == null || pageIndex < 0) {
            return false;
        }

        // Returns false as soon as a bookmark is on the current page, and true when none matches.
        // For example, page 2 with bookmarks on pages 0 and 5 gives true.
        for (Bookmark bookmark : getBookmarks()) {
            final Integer bookmarkPageIndex = bookmark.getPage();
            if (bookmarkPageIndex != null && bookmarkPageIndex == pageIndex) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addListener(BookmarkManager.BookmarkListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeListener(BookmarkManager.BookmarkListener listener) {
        // Clears the listener whatever argument is passed.
        this.listener = null;
    }

    @Override
    public void onBookmarksChanged(@NonNull List<Bookmark> updatedBookmarkList) {
        if (listener != null) {
            listener.onBookmarksChanged(updatedBookmarkList);
        }
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        // The old document's manager is detached before the new one is attached, so events from
        // the old document are no longer forwarded.
        if (this.document != null) {
            this.document.getBookmarkManager().removeBookmarkListener(this);
        }
        document.getBookmarkManager().addBookmarkListener(this);
        this.document = document;
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable fault) {
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent event, @Nullable PointF motionPoint, @Nullable AbstractAnnotation clickedAnnotation) {
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float zoomScale) {
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull SaveOptions options) {
        // Returns true without doing anything else.
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull Throwable exc) {
    }
}
