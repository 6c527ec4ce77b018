// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

/**
 * Rendered page pixels kept in memory under a key, within a budget in bytes.
 */
public final class NativePageCache {

    private static final class Entry {
        final int width;
        final int height;
        final int[] pixels;

        Entry(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    @NonNull private final LruCache<String, Entry> entries;

    private NativePageCache(int bytes) {
        entries = new LruCache<String, Entry>(Math.max(1, bytes)) {
            @Override
            protected int sizeOf(String key, Entry entry) {
                return entry.pixels.length * 4;
            }
        };
    }

    @NonNull
    public static NativePageCache create(int bytes) {
        return new NativePageCache(bytes);
    }

    public void setSize(int bytes) {
        entries.resize(Math.max(1, bytes));
    }

    public void remove(@NonNull String key) {
        entries.remove(key);
    }

    @Nullable
    int[] get(@NonNull String key, int width, int height) {
        final Entry entry = entries.get(key);
        return entry != null && entry.width == width && entry.height == height ? entry.pixels : null;
    }

    void put(@NonNull String key, int width, int height, @NonNull int[] pixels) {
        entries.put(key, new Entry(width, height, pixels));
    }
}
