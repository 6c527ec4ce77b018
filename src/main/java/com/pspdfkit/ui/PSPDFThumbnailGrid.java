/*
 * Wraps a thumbnail-grid recycler view that fills this panel. Single taps go to an optional page
 * click listener, and the highlighted item follows the shown page. setDocument hands the document
 * and a grid configuration built from the theme to the recycler view, and subscribes to
 * page-change events on the main thread. release ends that subscription. Long presses and
 * selection changes from the recycler view are ignored.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.PageEvents;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Shows the thumbnails of all pages in a grid over the document, the shown page highlighted. A tap
 * on a thumbnail goes to the page click listener.
 */
public class PSPDFThumbnailGrid extends ViewModes.ModeFrameLayout {

    /**
     * Hears taps on the grid's thumbnails.
     */
    public interface OnPageClickListener {
        void onPageClick(@NonNull PSPDFThumbnailGrid gridView, @IntRange(from = 0) int page);
    }

    @NonNull private final ThumbnailGridRecyclerView recyclerView;
    @Nullable private OnPageClickListener pageClickListener;
    @Nullable private Subscription pageSubscription;

    public PSPDFThumbnailGrid(@NonNull Context context) {
        this(context, null);
    }

    public PSPDFThumbnailGrid(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new ThumbnailGridRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The listener field is read on each tap, so the listener can be set or cleared later
        // without rebinding the recycler view.
        recyclerView.setItemClickListener(new ThumbnailGridRecyclerView.ItemClickListener() {
            @Override
            public void onPageClicked(int pageIndex) {
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(PSPDFThumbnailGrid.this, pageIndex);
                }
            }

            @Override
            public void onPageLongClicked(int pageIndex) {
            }

            @Override
            public void onSelectionChanged() {
            }
        });
    }

    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        // A fresh grid configuration is built from the context on every call.
        recyclerView.setDocument(document, configuration, new ThumbnailGridConfiguration.Builder(getContext()).build());
        // Ending the earlier subscription means that when setDocument is called again, only the
        // latest event bus drives the highlight.
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        pageSubscription = eventBus.getEventsOfTypeOnMainThread(PageEvents.PageChangedEvent.class)
                .subscribe(new Action1<PageEvents.PageChangedEvent>() {
                    @Override
                    public void call(PageEvents.PageChangedEvent event) {
                        recyclerView.setHighlightedItem(event.pageIndex);
                    }
                });
    }

    /**
     * Highlights the thumbnail of the page shown.
     */
    public void setSelectedPage(@IntRange(from = 0) int page) {
        recyclerView.setHighlightedItem(page);
    }

    public void setOnPageClickListener(@Nullable OnPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    /**
     * Stops following the page changes.
     */
    public void release() {
        // Only the page events stop; the click listener and the document stay in place.
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
            pageSubscription = null;
        }
    }
}
