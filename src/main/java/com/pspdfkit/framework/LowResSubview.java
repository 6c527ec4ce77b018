package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/** A subview that renders a bitmap in a fixed resolution. */
public final class LowResSubview extends PageView.PageComponent {
    @Nullable private Subscription renderSubscription;

    @Nullable public Bitmap lowResBitmap;
    @Nullable public Bitmap previousBitmap;
    @NonNull public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    @Nullable public Rect targetRect;
    /**
     * Set false when a request starts or on release, and true once a rendered bitmap has arrived.
     */
    @NonNull public final AtomicBoolean renderPending = new AtomicBoolean(false);

    /**
     * While true, newly arrived bitmaps are stored without notifying listeners or posting an
     * invalidate.
     */
    boolean shouldInvalidate = false;

    /**
     * Upper size limit of the render; only its width and height matter, since its origin is 0,0.
     */
    private static final Rect maxRect = new Rect(0, 0, 1024, 1024);

    public LowResSubview(PageView pageView, PageLayout.PageState configurationOptions) {
        super(pageView, configurationOptions);
    }

    @Override
    public void release() {
        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
            renderSubscription = null;
        }

        renderPending.set(false);

        FrameworkRegistry.getDocumentState().releaseBitmap(lowResBitmap);
        lowResBitmap = null;
        previousBitmap = null;
    }

    public void requestRender() {
        // Cancelling the previous subscription means only the latest request can deliver a bitmap.
        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
            renderSubscription = null;
        }

        final Rect renderRect = new Rect();
        state.pageSize.toRect().round(renderRect);

        // Both sides must be strictly below 1024, so a page exactly 1024 wide is still scaled (by
        // 1). A 2000 x 1000 page has aspect 2 >= 1, so scale is 1024/2000 = 0.512, giving 1024 x
        // 512.
        if (renderRect.width() < maxRect.width() && renderRect.height() < maxRect.height()) {
            targetRect = new Rect(renderRect);
        } else {
            // Scale the page down so it fits inside the maximum size while keeping its aspect ratio.
            float scale = (float) renderRect.width() / renderRect.height() >= (float) maxRect.width() / maxRect.height()
                    ? (float) maxRect.width() / renderRect.width() : (float) maxRect.height() / renderRect.height();
            int scaledWidth = (int) (renderRect.width() * scale);
            int scaledHeight = (int) (renderRect.height() * scale);
            int left = (int) (maxRect.left + (maxRect.width() - scaledWidth) / 2.0F);
            int top = (int) (maxRect.top + (maxRect.height() - scaledHeight) / 2.0F);
            targetRect = new Rect(left, top, scaledWidth + left, scaledHeight + top);
        }
        // The centring offsets are discarded; only the scaled size is used for the bitmap.
        targetRect.offsetTo(0, 0);

        if (lowResBitmap != null) {
            // The shown bitmap is kept until the replacement arrives, then released in onNext.
            previousBitmap = lowResBitmap;
        }

        renderPending.set(false);
        final Bitmap renderBitmap = FrameworkRegistry.getDocumentState().getBitmap(targetRect.width(),
                targetRect.height());
        // getGlobalVisibleRect overwrites renderRect, which is no longer needed; a visible page is
        // rendered at priority 15, otherwise at 5.
        final boolean isOnScreen = pageView.getGlobalVisibleRect(renderRect);
        PageRequest.PageRequestBuilder requestBuilder = new PageRequest.PageRequestBuilder(state.document.getDocument(),
                pageIndex).withPriority(isOnScreen ? 15 : 5)
                .withBitmap(renderBitmap)
                .withWidth(renderBitmap.getWidth())
                .withHeight(renderBitmap.getHeight())
                .withBackgroundColor(configMode)
                .withDrawFormFields(scrollingEnabled)
                .withDrawAnnotations(fullscreenEnabled)
                .withAnnotationIds(state.getAnnotationIds());
        renderSubscription = PageRenderer.renderPage(requestBuilder.build()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleCompletableSubscriber<Bitmap>() {
            @Override
            public void onError(Throwable error) {
                // On failure only a log entry is written; previousBitmap is not released and
                // renderPending stays false.
                PdfLog.log(1, "PSPDFKit.LowResSubview", "Failed to render low-res page image: " + error.getMessage());
            }

            @Override
            public void onNext(Bitmap bitmap) {
                lowResBitmap = bitmap;
                renderPending.set(true);

                // The old bitmap goes back to the pool only after its replacement is stored.
                FrameworkRegistry.getDocumentState().releaseBitmap(previousBitmap);
                previousBitmap = null;

                if (!shouldInvalidate) {
                    shouldInvalidate = true;
                    pageView.notifyListeners(PageView.Flags.FLAG_ONE);
                    ViewCompat.postInvalidateOnAnimation(pageView);
                }
            }
        });

    }
}
