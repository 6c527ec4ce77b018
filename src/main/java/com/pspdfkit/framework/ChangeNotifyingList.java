package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is a list that triggers callbacks when items added/removed.
 */
public final class ChangeNotifyingList<T> implements Iterable<T> {
    /**
     * Copy-on-write lets iterators run over a snapshot while other threads add or remove items
     * without a ConcurrentModificationException.
     */
    @NonNull public final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<T>();
    @Nullable private final OnChangeListener<T> listener;

    public ChangeNotifyingList() {
        this(null);
    }

    public ChangeNotifyingList(@Nullable final OnChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Add an element to the list that will be added if it's not in the list.
     */
    public final void add(@NonNull final T item) {
        // The lock pairs the change with its notification so concurrent callers cannot interleave.
        // The listener runs while the lock is held and must not block on another thread that uses
        // this list.
        synchronized (items) {
            // Duplicates are ignored, and the listener only fires when the list actually changed;
            // the same holds for remove and clear.
            if (items.addIfAbsent(item)) {
                notifyListener();
            }
        }
    }

    /**
     * Remove the given item from the list.
     */
    public final void remove(@NonNull final T item) {
        synchronized (items) {
            if (items.remove(item)) {
                notifyListener();
            }
        }
    }

    /**
     * Clears the list if needed.
     */
    public final void clear() {
        synchronized (items) {
            if (!items.isEmpty()) {
                items.clear();
                notifyListener();
            }
        }
    }

    @Override
    public final Iterator<T> iterator() {
        synchronized (items) {
            // The iterator is a snapshot taken at this moment and does not support remove.
            return items.iterator();
        }
    }

    /**
     * Notifies the listener for the current changes.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public interface OnChangeListener<T> {
        /**
         * Called when items are added, removed or cleared.
         */
        void onChanged();
    }
}
