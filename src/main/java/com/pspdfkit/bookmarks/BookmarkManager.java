package com.pspdfkit.bookmarks;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Completable;
import rx.functions.Action0;

/**
 * Keeps the user's page bookmarks of an open document and tells listeners when they change.
 */
public final class BookmarkManager {

    /**
     * Notified with the whole list after every change.
     */
    public interface BookmarkListener {
        void onBookmarksChanged(@NonNull List<Bookmark> bookmarks);
    }

    /**
     * Guarded by synchronizing on the list itself; every read and write of it holds that lock.
     */
    private final List<Bookmark> bookmarks = new ArrayList<>();
    /**
     * A copy-on-write list, so a listener may add or remove listeners from inside its callback.
     * Each loop walks a snapshot and never throws ConcurrentModificationException.
     */
    private final List<BookmarkListener> listeners = new CopyOnWriteArrayList<>();

    @NonNull
    public List<Bookmark> getBookmarks() {
        synchronized (bookmarks) {
            // Returns a copy, so callers and listeners never see later changes and cannot change
            // the stored list.
            return Collections.unmodifiableList(new ArrayList<>(bookmarks));
        }
    }

    /**
     * Returns a completable that adds the bookmark when subscribed.
     */
    @NonNull
    public Completable addBookmark(@NonNull final Bookmark bookmark) {
        // Nothing is added until subscription. Each subscription adds the bookmark again, and
        // duplicates are kept.
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                synchronized (bookmarks) {
                    bookmarks.add(bookmark);
                }
                // Listeners run outside the lock, so a callback that reads or changes bookmarks on
                // another thread cannot block on it.
                notifyListeners();
            }
        });
    }

    /**
     * Removes the bookmark; returns false when it was not in the list.
     */
    public boolean removeBookmark(@NonNull Bookmark bookmark) {
        boolean removed;
        synchronized (bookmarks) {
            // Removes only the first element equal to the argument.
            removed = bookmarks.remove(bookmark);
        }
        if (removed) {
            notifyListeners();
        }
        return removed;
    }

    public void addBookmarkListener(@NonNull BookmarkListener listener) {
        listeners.add(listener);
    }

    public void removeBookmarkListener(@NonNull BookmarkListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // One snapshot is shared by every listener of this change.
        List<Bookmark> current = getBookmarks();
        for (BookmarkListener listener : listeners) {
            listener.onBookmarksChanged(current);
        }
    }
}
