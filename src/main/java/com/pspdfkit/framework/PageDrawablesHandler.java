/*
 * Holds the drawables that each DrawableProvider supplies for one page and keeps them tied to one
 * shared matrix, which is also handed to the page view. When a provider reports a change, its
 * drawables for this document and page are requested again; each one gets the page view as its
 * callback and the shared matrix. They are then collected into a list that replaces the provider's
 * entry on the main thread, and the view is redrawn. updateMatrices pushes the matrix to the view
 * and to every drawable again. clearDrawables and release unregister from the providers and empty
 * the map.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.DrawableProvider;
import com.pspdfkit.ui.drawable.TransformableDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public final class PageDrawablesHandler extends PageView.PageComponent implements DrawableProvider.Listener {

    /**
     * The same Matrix object is passed to the page view and to each drawable.
     */
    @NonNull
    public final Matrix matrix;

    /**
     * Only the latest list from each provider is kept; the key set is what clearDrawables
     * unregisters from.
     */
    @NonNull
    public final Map<DrawableProvider, List<? extends TransformableDrawable>> drawablesByProvider;

    public PageDrawablesHandler(PageView pageView, PageLayout.PageState pageStateProvider) {
        super(pageView, pageStateProvider);

        this.matrix = new Matrix();
        this.drawablesByProvider = new HashMap<DrawableProvider, List<? extends TransformableDrawable>>();

        pageView.setPageMatrix(matrix);
    }

    @MainThread
    public void clearDrawables() {
        ThreadUtils.assertMainThread("Page drawables touched from non-main thread.");

        // Only providers that have delivered at least one list are in the key set, so only those
        // are unregistered here.
        for (final DrawableProvider provider : drawablesByProvider.keySet()) {
            provider.removeListener(this);
        }
        drawablesByProvider.clear();
        pageView.invalidate();
    }

    @MainThread
    public void updateMatrices() {
        ThreadUtils.assertMainThread("Page drawables touched from non-main thread.");

        pageView.setPageMatrix(matrix);

        for (final List<? extends TransformableDrawable> drawables : drawablesByProvider.values()) {
            for (final TransformableDrawable drawable : drawables) {
                drawable.setMatrix(matrix);
            }
        }
    }

    @MainThread
    @Override
    public void release() {
        clearDrawables();
    }

    @Override
    public void onChanged(@NonNull final DrawableProvider provider) {
        provider
                .observeDrawables(pageView.getContext(), state.document, state.pageIndex)
                .doOnNext(new Action1<TransformableDrawable>() {
                    @Override
                    public void call(final TransformableDrawable drawable) {
                        drawable.setCallback(pageView);
                        drawable.setMatrix(matrix);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleCompletableSubscriber<List<? extends TransformableDrawable>>() {
                    @Override
                    public void onNext(final List<? extends TransformableDrawable> drawables) {
                        // Runs on the main thread because of observeOn, which matches the
                        // main-thread rule of clearDrawables and updateMatrices; put replaces any
                        // earlier list from the same provider.
                        drawablesByProvider.put(provider, drawables);
                        pageView.invalidate();
                    }
                });
    }

    @Override
    public void onPageChanged(@NonNull final DrawableProvider provider, @IntRange(from = 0) final int pageIndex) {
        // Changes to other pages are ignored; only this page's index reloads the provider.
        if (pageIndex != state.pageIndex) {
            return;
        }
        onChanged(provider);
    }
}
