/*
 * Turns a rendered page bitmap into a ThumbnailBitmapDrawable. It carries the previous placeholder
 * drawable along and flags whether rendering took more than 50 ms.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import rx.functions.Func1;

final class ThumbnailMapper implements Func1<Bitmap, ThumbnailBitmapDrawable>
{
    final Drawable drawable;
    final ThumbnailGridAdapter adapter;
    final long startTime;

    ThumbnailMapper(final ThumbnailGridAdapter adapter, final long startTime, final Drawable drawable) {
        this.adapter = adapter;
        this.startTime = startTime;
        this.drawable = drawable;
    }

    /**
     * map sits before observeOn, so this runs on the computation scheduler. The elapsed time is
     * measured from when renderRunnable started the pipeline.
     */
    @Override
    public final ThumbnailBitmapDrawable call(final Bitmap bitmap) {
        // Rendering that took longer than 50 ms is flagged for the drawable.
        final boolean slowRender = SystemClock.uptimeMillis() - this.startTime > 50L;
        // Resources come from the adapter's context, so bitmap densities match that context.
        return new ThumbnailBitmapDrawable(this.adapter.context.getResources(), bitmap, this.drawable, slowRender);
    }
}
