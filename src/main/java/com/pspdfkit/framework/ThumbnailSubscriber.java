/*
 * Receives each finished thumbnail from the render chain that ThumbnailGridAdapter's
 * renderRunnable starts, and keeps that chain going through the adapter's shared pendingQueue. The
 * view's tag, set to the bound page in onBindViewHolder, decides whether the result is still
 * shown. The next render is started from onNext, so the queue drains one page at a time.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Applies one finished thumbnail, then starts the next queued page, so renders run one after
 * another.
 */
final class ThumbnailSubscriber extends SimpleCompletableSubscriber {
    final ThumbnailGridAdapter adapter;
    final ThumbnailViewHolder holder;
    final int pageIndex;

    ThumbnailSubscriber(ThumbnailGridAdapter adapter, ThumbnailViewHolder holder, int pageIndex) {
        this.adapter = adapter;
        this.holder = holder;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onNext(Object value) {
        // The cast expects ThumbnailMapper to produce a ThumbnailBitmapDrawable; any other value
        // type throws ClassCastException.
        ThumbnailBitmapDrawable thumbnailDrawable = (ThumbnailBitmapDrawable) value;
        // Only apply the thumbnail if the view still shows the same page.
        if(((Integer)((ThumbnailItemView)this.holder.itemView).getTag()).intValue() == this.pageIndex) {
            ((ThumbnailItemView)this.holder.itemView).setThumbnailDrawable(thumbnailDrawable);
        }

        // Continue with the next pending thumbnail.
        ThumbnailGridAdapter.PendingThumbnail next = this.adapter.pendingQueue.poll();
        if(next != null) {
            ThumbnailViewHolder nextHolder = next.holder;
            int nextPageIndex = next.pageIndex;
            int targetWidth = next.targetWidth;
            int targetHeight = next.targetHeight;
            Drawable drawable = ((ThumbnailItemView)nextHolder.itemView).getThumbnailDrawable();
            long startTime = SystemClock.uptimeMillis();
            // Defer delays rendering until subscription, so the work runs on the computation
            // thread; the mapper gets the drawable currently shown and the start time.
            Observable observable = Observable.defer(new ThumbnailRenderer(this.adapter, nextHolder, targetWidth, targetHeight, nextPageIndex)).map(new ThumbnailMapper(this.adapter, startTime, drawable));
            // Storing the subscription lets onBindViewHolder cancel this render if the holder is
            // rebound.
            nextHolder.subscription = observable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ThumbnailSubscriber(this.adapter, nextHolder, nextPageIndex));
        }

    }
}
