package com.pspdfkit.ui.outline;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.bookmarks.BookmarkManager;

import java.util.List;

/**
 * Mutable list of bookmarks that notifies registered BookmarkManager listeners; index, insertion
 * and removal all act on the list returned by getBookmarks.
 */
public interface BookmarkOutline {
    void clear();

    void insertBookmark(@NonNull Bookmark bookmark, int index);

    void renameBookmark(@NonNull Bookmark bookmark, @Nullable String name);

    void addBookmark(@NonNull Bookmark bookmark);

    boolean removeBookmark(@NonNull Bookmark bookmark);

    List<Bookmark> getBookmarks();

    boolean hasBookmarks();

    void addListener(BookmarkManager.BookmarkListener bookmarkChangedListener);

    void removeListener(BookmarkManager.BookmarkListener bookmarkChangedListener);
}
