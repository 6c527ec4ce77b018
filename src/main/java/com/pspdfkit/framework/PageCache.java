package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.framework.jni.NativePageCache;

import java.util.Locale;

import rx.Completable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Wraps a native page cache whose byte budget is kept in step with cacheSize.
 */
public final class PageCache {
    @VisibleForTesting
    @NonNull
    public NativePageCache nativeCache;
    /** Cache size. Defaults to 15 MB */
    private int cacheSize = 15 * 1024 * 1024;

    public PageCache() {
        nativeCache = NativePageCache.create(cacheSize);
    }

    /**
     * Synchronized so the stored size and the size handed to the native cache are updated
     * together.
     */
    public final synchronized void setCacheSize(int newCacheSize) {
        cacheSize = newCacheSize;
        nativeCache.setSize(cacheSize);
    }

    /**
     * Returns a completable that removes a page from the current cache.
     */
    public final Completable removePage(@NonNull final String id, @IntRange(from = 0L) final int pageNumber) {
        // Lazy: nothing is removed until the Completable is subscribed. It has no scheduler of its
        // own, so it runs on the subscriber's thread.
        return Completable.fromAction(new Action0() {
            @Override
            public final void call() {
                PageCache.this.nativeCache.remove(PageCache.getPageKey(id, pageNumber));
            }
        });
    }

    /**
     * Drops the cached rendering of a page of the document, so that it is rendered anew with its
     * current annotations.
     */
    public final Completable updatePage(@NonNull AnnotationProvider document, @IntRange(from = 0L) int pageIndex) {
        return removePage(document.documentId, pageIndex);
    }

    /**
     * Removes the pages numbered 0 to pageCount - 1. A pageCount of zero or less removes nothing.
     */
    public final Completable removePages(@NonNull final String uid, final int pageCount) {
        Completable completable = Completable
                .fromAction(new Action0() {
                    @Override
                    public final void call() {
                        for (int i = 0; i < pageCount; ++i) {
                            PageCache.this.nativeCache.remove(PageCache.getPageKey(uid, i));
                        }
                    }
                });
        Assertions.check();
        // Unlike removePage, this runs on the computation scheduler.
        return completable.subscribeOn(Schedulers.computation());
    }

    /**
     * Returns the formatted key for a page in a given document.
     */
    @NonNull
    public static String getPageKey(@NonNull String id, @IntRange(from = 0L) int pageNumber) {
        // Must match the key used when pages were stored. For example, id "abc" and page 3 give
        // "d[abc]p[3]_".
        return String.format(Locale.getDefault(), "d[%s]p[%d]_", id, pageNumber);
    }
}
