/*
 * Lays the thumbnails out with an AutoSpanGridLayoutManager built from the item width and at least
 * two columns. setDocument builds a new ThumbnailGridAdapter, using a listener that forwards to
 * whatever itemClickListener holds at the time of each event. The highlighted page lives in the
 * adapter's selectedPage, and setDocument carries it over when it rebuilds the adapter.
 * setHighlightedItem has no effect until setDocument has given the grid an adapter.
 */
package com.pspdfkit.framework.views.document.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.PageSelectionManager;
import com.pspdfkit.framework.ThemeResources;
import com.pspdfkit.framework.ThumbnailGridAdapter;
import com.pspdfkit.framework.views.utils.recyclerview.AutoSpanGridLayoutManager;

/**
 * The grid of page thumbnails: as many columns as fit, one thumbnail per page, the shown page
 * highlighted. Taps on the thumbnails go to its item click listener.
 */
@SuppressLint("ViewConstructor")
public class ThumbnailGridRecyclerView extends RecyclerView {

    /**
     * Hears taps on the thumbnails and changes of the selected pages.
     */
    public interface ThumbnailGridListener {
        void onPageClicked(@IntRange(from = 0) int pageIndex);

        void onPageLongClicked(@IntRange(from = 0) int pageIndex);

        void onSelectionChanged();
    }

    /**
     * The listener the grid hands its thumbnails' taps to.
     */
    public interface ItemClickListener extends ThumbnailGridListener {
    }

    private static final int MIN_COLUMNS = 2;

    private final int thumbnailWidth;
    @Nullable private ThumbnailGridAdapter adapter;
    @Nullable private ItemClickListener itemClickListener;

    public ThumbnailGridRecyclerView(@NonNull Context context) {
        super(context);
        // Item width in pixels from the dimension resource. The same value goes to the layout
        // manager and the adapter, so the columns and the thumbnails agree.
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_grid_item_width);
        setLayoutManager(new AutoSpanGridLayoutManager(context, MIN_COLUMNS, thumbnailWidth));
        // Lets the items draw into the padding area rather than being cut off at it.
        setClipToPadding(false);
    }

    /**
     * Shows the thumbnails of the document's pages, styled by the theme.
     */
    public void setDocument(@NonNull PdfDocument document, @NonNull PSPDFConfiguration configuration,
                            @NonNull ThumbnailGridConfiguration theme) {
        ThemeResources labelStyle = new ThemeResources();
        labelStyle.styleRes = theme.getItemLabelTextStyle();
        labelStyle.drawableRes = theme.getItemLabelBackground();
        // This wrapper reads itemClickListener on each event, so a listener set, replaced or
        // cleared after setDocument takes effect without rebuilding the adapter. While the field
        // is null, events are dropped.
        ItemClickListener listener = new ItemClickListener() {
            @Override
            public void onPageClicked(int pageIndex) {
                if (itemClickListener != null) {
                    itemClickListener.onPageClicked(pageIndex);
                }
            }

            @Override
            public void onPageLongClicked(int pageIndex) {
                if (itemClickListener != null) {
                    itemClickListener.onPageLongClicked(pageIndex);
                }
            }

            @Override
            public void onSelectionChanged() {
                if (itemClickListener != null) {
                    itemClickListener.onSelectionChanged();
                }
            }
        };
        // Keeps the highlight across a repeated setDocument. On the first call there is no
        // adapter, so the highlight starts at -1, meaning none.
        int selectedPage = adapter != null ? adapter.selectedPage : -1;
        // The same wrapper is also handed to the PageSelectionManager.
        adapter = new ThumbnailGridAdapter(getContext(), document, labelStyle, listener, new PageSelectionManager(listener),
                configuration, thumbnailWidth, false);
        adapter.selectedPage = selectedPage;
        setBackgroundColor(theme.getBackgroundColor());
        setAdapter(adapter);
    }

    public void setItemClickListener(@Nullable ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Highlights the thumbnail of the page, or none for -1.
     */
    public void setHighlightedItem(int pageIndex) {
        // Nothing happens when the page is unchanged or there is no adapter yet. Otherwise only
        // the old and new items are rebound. For example, going from 3 to 5 refreshes items 3 and
        // 5, and going from -1 to 2 refreshes only item 2.
        if (adapter != null && adapter.selectedPage != pageIndex) {
            int previous = adapter.selectedPage;
            adapter.selectedPage = pageIndex;
            // A negative index means no page was highlighted, so there is no old item to refresh.
            if (previous >= 0) {
                adapter.notifyItemChanged(previous);
            }
            if (pageIndex >= 0) {
                adapter.notifyItemChanged(pageIndex);
            }
        }
    }
}
