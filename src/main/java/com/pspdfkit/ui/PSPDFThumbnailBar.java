/*
 * Draws a horizontal strip of theme-sized page thumbnails. It picks as many evenly spread pages as
 * fit the current width and renders each one asynchronously. setDocument binds the document and
 * subscribes to page-change events, and refresh rebuilds the strip. onSizeChanged schedules a
 * refresh whenever the width changes, so a document set before layout is drawn once the bar has a
 * width. Both the event subscription and thumbnail taps update selectedPage, and every refresh
 * applies it again.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.PageEvents;
import com.pspdfkit.framework.ViewUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * A strip of small page thumbnails along the bottom of the document: as many pages as fit its
 * width, spread evenly over the document. The shown page is framed; a tap on a thumbnail picks its
 * page.
 */
public class PSPDFThumbnailBar extends FrameLayout {

    /**
     * Hears when a page was picked in the bar.
     */
    public interface OnPageChangedListener {
        void onPageChanged(@NonNull PSPDFThumbnailBar bar, @IntRange(from = 0) int newPageIndex);
    }

    @NonNull private final LinearLayout strip;
    @NonNull private final ThumbnailBarConfiguration theme;
    /**
     * Holds the render subscriptions of the current strip so refresh and release can cancel them
     * together. clear unsubscribes them and leaves the composite usable for the next refresh.
     */
    @NonNull private final CompositeSubscription renders = new CompositeSubscription();
    /**
     * The gap between thumbnails and the strip's vertical padding: 4dp converted to pixels. Each
     * thumbnail gets half of it as a margin on each side.
     */
    private final int spacing;
    @Nullable private PdfDocument document;
    @Nullable private Subscription pageSubscription;
    @Nullable private OnPageChangedListener pageChangedListener;
    /**
     * Kept so that a page chosen before the strip exists, or before a refresh, is framed once the
     * thumbnails are rebuilt.
     */
    private int selectedPage;

    public PSPDFThumbnailBar(@NonNull Context context) {
        this(context, null);
    }

    public PSPDFThumbnailBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        theme = new ThumbnailBarConfiguration.Builder(context).build();
        spacing = ViewUtils.dpToPx(context, 4);
        setBackgroundColor(theme.getBackgroundColor());
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setPadding(0, spacing, 0, spacing);
        // Centred at its natural size, so a strip with few thumbnails sits in the middle of the
        // bar.
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Binds the bar to the document and follows the page changes of the fragment's event bus.
     */
    public void setDocument(@NonNull PdfDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        // Storing the document draws nothing. Thumbnails appear on the next refresh, which
        // onSizeChanged posts when the width changes.
        this.document = document;
        // Dropping the previous subscription means repeated calls leave only one event stream
        // updating the selection.
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        pageSubscription = eventBus.getEventsOfTypeOnMainThread(PageEvents.PageChangedEvent.class)
                .subscribe(new Action1<PageEvents.PageChangedEvent>() {
                    @Override
                    public void call(PageEvents.PageChangedEvent event) {
                        setSelectedPage(event.pageIndex);
                    }
                });
    }

    /**
     * Renders the thumbnails of the bound document afresh, as many as fit the bar's width.
     */
    public void refresh() {
        // Stops the renders for the old strip before its views are removed.
        renders.clear();
        strip.removeAllViews();
        // Without a document, or before layout gives a width, there is nothing to size against, so
        // the strip stays empty.
        if (document == null || getWidth() == 0) {
            return;
        }
        final int thumbnailWidth = theme.getThumbnailWidth();
        final int thumbnailHeight = theme.getThumbnailHeight();
        final int pageCount = document.getPageCount();
        // Fits as many slots as the width allows, at least one and at most the page count. For
        // example, width 400, thumbnail width 60 and spacing 8 give (400 - 8) / 68 = 5, so a
        // 3-page document shows 3 thumbnails and a 100-page one shows 5.
        final int count = Math.min(pageCount, Math.max(1, (getWidth() - spacing) / (thumbnailWidth + spacing)));
        for (int i = 0; i < count; i++) {
            // Spreads the slots from the first page to the last by rounding. With 5 slots and 100
            // pages, i = 0..4 gives pages 0, 25, 50, 74 and 99 (1 * 99 / 4 = 24.75 rounds to 25).
            // A single slot shows page 0, which also avoids dividing by zero.
            final int page = count == 1 ? 0 : Math.round(i * (pageCount - 1) / (float) (count - 1));
            final ImageView thumbnail = new ImageView(getContext());
            // The tag carries the page index that setSelectedPage compares against.
            thumbnail.setTag(page);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            // The one-pixel padding leaves a rim of background around the bitmap, and
            // setSelectedPage colours that rim to frame the page.
            thumbnail.setPadding(1, 1, 1, 1);
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Frames the tapped page at once, then tells the listener. The listener field
                    // is read at tap time, so a listener set after refresh still hears the tap.
                    setSelectedPage(page);
                    if (pageChangedListener != null) {
                        pageChangedListener.onPageChanged(PSPDFThumbnailBar.this, page);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
            params.setMargins(spacing / 2, 0, spacing / 2, 0);
            strip.addView(thumbnail, params);
            // Each bitmap is delivered on the main thread, where the ImageView may be changed.
            renders.add(document.renderPageAsync(getContext(), page, thumbnailWidth, thumbnailHeight)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            thumbnail.setImageBitmap(bitmap);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The thumbnail keeps showing its frame only.
                        }
                    }));
        }
        // Applies the stored selection to the new thumbnails. If the selected page is not among
        // the chosen pages, no thumbnail is framed.
        setSelectedPage(selectedPage);
    }

    /**
     * Frames the thumbnail of the page shown.
     */
    public void setSelectedPage(@IntRange(from = 0) int page) {
        selectedPage = page;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View thumbnail = strip.getChildAt(i);
            // Colour 0 is transparent, which clears the frame from every thumbnail except the one
            // for the page.
            thumbnail.setBackgroundColor(((Integer) thumbnail.getTag()) == page ? theme.getThumbnailBorderColor() : 0);
        }
    }

    public void setOnPageChangedListener(@Nullable OnPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes matter here, because the number of thumbnails depends on the width
        // alone.
        if (w != oldw) {
            // Laid out anew: a() is posted, since views may not be added during layout.
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Stops following the page changes and drops the renders.
     */
    public void release() {
        // Cancels the pending renders but keeps the thumbnails and the document. Page events stop
        // arriving until setDocument subscribes again.
        renders.clear();
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
            pageSubscription = null;
        }
    }
}
