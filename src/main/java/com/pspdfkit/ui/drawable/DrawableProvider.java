/*
 * Supplies page drawables to a host and tells registered listeners when they change. Subclasses
 * implement loadDrawables. observeDrawables wraps that call in a deferred Observable, so loading
 * happens once per subscription. Listeners are kept in a list guarded by its own lock, and the
 * notify methods call each registered listener with this provider.
 */
package com.pspdfkit.ui.drawable;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Func0;

/**
 * Supplies lists of {@link com.pspdfkit.ui.drawable.TransformableDrawable} for the pages of a document.
 * Providers are registered using a {@link DrawableProviderHost}.
 */
public abstract class DrawableProvider {

  @Nullable
  public Set<Integer> getSupportedPages() {
    return supportedPages;
  }

  /**
   * A null return is allowed, and observeDrawables turns it into an empty stream.
   */
  @Nullable
  public abstract List<? extends TransformableDrawable> loadDrawables(@NonNull Context context, @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex);

  public Observable<? extends TransformableDrawable> observeDrawables(@NonNull Context context, @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
    // Because of defer, loadDrawables runs on each subscription and on the subscriber's thread,
    // not when this method is called.
    return Observable.defer(new Func0<Observable<TransformableDrawable>>() {
      public Observable<TransformableDrawable> createObservable() {
        List<? extends TransformableDrawable> loadedDrawables = DrawableProvider.this.loadDrawables(context, document, pageIndex);
        // The cast lets Observable.from accept the wildcard list, and each drawable is emitted in
        // list order.
        return loadedDrawables != null ? Observable.from((Iterable<TransformableDrawable>) loadedDrawables) : Observable.empty();
      }

      @Override
      public Observable<TransformableDrawable> call() {
        return createObservable();
      }
    });
  }

  public static final Set<Integer> supportedPages = null;
  /**
   * Guarded by synchronizing on the list itself in every method that touches it.
   */
  private final List<Listener> listeners = new ArrayList<>();

  public interface Listener {
    void onChanged(@NonNull DrawableProvider provider);

    void onPageChanged(@NonNull DrawableProvider provider, @IntRange(from = 0) int pageIndex);
  }

  public void addListener(@NonNull Listener listener) {
    synchronized (listeners) {
      // Adding a listener that is already registered does nothing, so it is notified only once per
      // event.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }

    }
  }

  public void removeListener(@NonNull Listener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  public void notifyChanged() {
    synchronized (listeners) {
      // The loop iterates over a copy, so a callback can add or remove listeners on the same
      // thread without disturbing the iteration.
      for (Listener listener : new ArrayList<>(listeners)) {
        listener.onChanged(this);
      }

    }
  }

  public void notifyPageChanged(@IntRange(from = 0) int page) {
    synchronized (listeners) {
      for (Listener listener : new ArrayList<>(listeners)) {
        listener.onPageChanged(this, page);
      }

    }
  }

}
