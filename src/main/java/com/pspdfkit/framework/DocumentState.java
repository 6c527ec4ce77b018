package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide pool of page bitmaps: bitmaps handed back are reused for later renders of the
 * same size.
 */
public final class DocumentState {

    /** At most this many free bitmaps are kept. */
    private static final int MAX_POOLED = 8;

    private final List<Bitmap> pool = new ArrayList<>();

    /**
     * Returns a bitmap of the given size, reused from the pool when one is free.
     */
    @NonNull
    public Bitmap getBitmap(int width, int height) {
        // A linear search, over at most MAX_POOLED bitmaps.
        synchronized (pool) {
            for (int i = 0; i < pool.size(); i++) {
                Bitmap bitmap = pool.get(i);
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    pool.remove(i);
                    // Clears whatever the previous render drew.
                    bitmap.eraseColor(0);
                    return bitmap;
                }
            }
        }
        // Created outside the lock, so an allocation does not block other threads that use the
        // pool.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Hands a bitmap back to the pool; null and recycled bitmaps are ignored.
     */
    public void releaseBitmap(@Nullable Bitmap bitmap) {
        // Immutable bitmaps are skipped as well, because eraseColor on reuse needs a mutable
        // bitmap.
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        synchronized (pool) {
            // A bitmap pooled twice could be handed to two callers at once.
            if (pool.contains(bitmap)) {
                return;
            }
            if (pool.size() >= MAX_POOLED) {
                // When the pool is full, the oldest entry gives way.
                pool.remove(0);
            }
            pool.add(bitmap);
        }
    }
}
