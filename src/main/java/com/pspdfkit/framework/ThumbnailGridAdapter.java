/*
 * Fills a grid of page thumbnails for a document, or for a document editor's pages while editing
 * is active. Binding a holder cancels that holder's queued and in-flight work, sizes a placeholder
 * from the page aspect ratio and queues a PendingThumbnail. A debounced handler callback then
 * takes the lowest page from the queue and runs a deferred ThumbnailRenderer on the computation
 * scheduler. ThumbnailMapper wraps the resulting bitmap on the way, and ThumbnailSubscriber
 * receives it on the main thread. The queue, the editor field and the holders' subscriptions form
 * the state shared by these classes.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.utils.Size;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ThumbnailGridAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {

    /**
     * Accessed from the main thread only: it is touched by binding and by renderRunnable, which
     * runs on the handler created here.
     */
    @NonNull
    final PriorityQueue<PendingThumbnail> pendingQueue;
    @NonNull
    final PdfDocument document;
    /**
     * Passed to both the form field and annotation drawing flags of every render request.
     */
    final boolean renderAnnotations;
    final boolean invertThumbnails;
    @ColorInt
    final int backgroundColor;
    /**
     * Page index to highlight; -1 matches no position, so nothing is highlighted.
     */
    public int selectedPage;
    /**
     * When set, the page count, page sizes and render requests come from the editor instead of the
     * document.
     */
    @Nullable
    public NativeDocumentEditor editor;
    @NonNull
    final Context context;
    public boolean usePageLabels;
    @Nullable
    private final ThumbnailGridRecyclerView.ItemClickListener itemClickListener;
    @NonNull
    private final Handler handler;
    @NonNull
    private final Runnable renderRunnable;
    @NonNull
    private final PageSelectionManager holderCallbacks;
    private final int thumbnailWidth;
    private final ThemeResources labelStyle;

    /**
     * Creates a new ThumbnailGridAdapter.
     */
    public ThumbnailGridAdapter(@NonNull Context context, @NonNull PdfDocument document,
                                @NonNull ThemeResources labelStyle,
                                @Nullable ThumbnailGridRecyclerView.ItemClickListener itemClickListener,
                                @NonNull PageSelectionManager holderCallbacks,
                                @NonNull PSPDFConfiguration configuration, int thumbnailWidth, boolean usePageLabels) {
        // Pending thumbnails are rendered in ascending page order.
        this.pendingQueue = new PriorityQueue<>(15, new Comparator<PendingThumbnail>() {
            @Override
            public final int compare(PendingThumbnail pendingThumbnail, PendingThumbnail pendingThumbnail2) {
                // Orders by pageIndex only, so equal pages compare as 0 and the queue head is
                // always the lowest page.
                if(pendingThumbnail.pageIndex < pendingThumbnail2.pageIndex) {
                    return -1;
                } else {
                    return pendingThumbnail.pageIndex == pendingThumbnail2.pageIndex ? 0 : 1;
                }
            }
        });
        this.selectedPage = -1;
        // Created on the constructing thread, which must have a Looper, so renderRunnable runs
        // there.
        this.handler = new Handler();
        this.renderRunnable = new Runnable() {
            @Override
            public final void run() {
                // Each run takes only one pending thumbnail, the lowest page; returns at once when
                // the queue is empty.
                ThumbnailGridAdapter.PendingThumbnail pendingThumbnail = ThumbnailGridAdapter.this.pendingQueue.poll();
                if(pendingThumbnail != null) {
                    ThumbnailViewHolder viewHolder = pendingThumbnail.holder;
                    int pageIndex = pendingThumbnail.pageIndex;
                    int targetWidth = pendingThumbnail.targetWidth;
                    int targetHeight = pendingThumbnail.targetHeight;
                    // The current placeholder drawable is captured for ThumbnailMapper to use when
                    // building the final drawable.
                    Drawable drawable = ((ThumbnailItemView)viewHolder.itemView).getThumbnailDrawable();
                    // The clock starts here, after the post delay, so the later 50 ms check
                    // measures scheduling plus rendering only.
                    long startTime = SystemClock.uptimeMillis();
                    // defer delays render() until subscription, so bitmap acquisition and
                    // rendering happen on the computation scheduler.
                    Observable observable = Observable.defer(new ThumbnailRenderer(ThumbnailGridAdapter.this, viewHolder, targetWidth, targetHeight, pageIndex)).map(new ThumbnailMapper(ThumbnailGridAdapter.this, startTime, drawable));
                    // The subscription is stored on the holder so a rebind can unsubscribe it
                    // before the holder shows another page.
                    viewHolder.subscription = observable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ThumbnailSubscriber(ThumbnailGridAdapter.this, viewHolder, pageIndex));
                }
            }
        };
        this.context = context;
        this.document = document;
        this.labelStyle = labelStyle;
        this.backgroundColor = configuration.getBackgroundColor();
        this.invertThumbnails = configuration.isImmersive();
        this.renderAnnotations = configuration.isKeepScreenOn();
        this.usePageLabels = usePageLabels;
        this.itemClickListener = itemClickListener;
        this.holderCallbacks = holderCallbacks;
        this.thumbnailWidth = thumbnailWidth;
    }

    // Returns the page count of the editor while editing, otherwise of the document.
    public final int getItemCount() {
       // The count follows the editor while editing, because pages may be added or removed there.
       return editor == null ? document.getPageCount() : editor.getPageCount();
    }

    // Items are identified by their position.
    public final long getItemId(int position) {
        // Ids equal positions, so an id tracks a position, not a particular page.
        return position;
    }

    @Override
    public final void onBindViewHolder(ThumbnailViewHolder thumbnailViewHolder, int position) {
        // A recycled holder may still be queued for its previous page; those entries are dropped
        // so no stale render targets it.
        Iterator iterator = pendingQueue.iterator();
        while(iterator.hasNext()) {
            if(((PendingThumbnail)iterator.next()).holder == thumbnailViewHolder) {
                iterator.remove();
            }
        }

        // In-flight work for the previous binding is cancelled and cleared.
        if(thumbnailViewHolder.subscription != null) {
            thumbnailViewHolder.subscription.unsubscribe();
            thumbnailViewHolder.subscription = null;
        }
        ThumbnailItemView itemView = (ThumbnailItemView) thumbnailViewHolder.itemView;
        boolean isEditing = this.editor != null;

        // Page labels come from the document; the other case shows the 1-based page number, so
        // position 0 reads "1".
        if(this.usePageLabels) {
            itemView.setItemLabelText(this.document.getPageLabel(position, true));
        } else {
            itemView.setItemLabelText(String.valueOf(position + 1));
        }

        itemView.setItemLabelStyle(this.labelStyle.styleRes);
        itemView.setItemLabelBackground(this.labelStyle.drawableRes);
        // The selection highlight is suppressed while editing.
        itemView.setHighlighted(!isEditing && position == this.selectedPage);

        Size pageSize;
        // The editor supplies rotated page sizes, so the thumbnail ratio follows the editor's
        // rotation.
        if(isEditing) {
            pageSize = this.editor.getRotatedPageSize(position);
        } else {
            pageSize = this.document.getPageSize(position);
        }

        float pageWidth = pageSize.width;
        float pageHeight = pageSize.height;
        // A zero width or height would divide by zero, so such pages get a solid fallback drawable
        // and no render is queued.
        if(pageWidth != 0.0F && pageHeight != 0.0F) {
            // Example: width 200 and a 600 x 800 page give (int)(200 * 1.333) = 266.
            int thumbnailHeight = (int)(this.thumbnailWidth * (pageHeight / pageWidth));
            int targetWidth;
            int targetHeight;
            // Truncating the height usually makes its ratio the smaller one. For the 600 x 800
            // page, 266 / 800 = 0.3325 is below 200 / 600 = 0.3333, so targetHeight = 266 and
            // targetWidth = (int)(600 * 0.3325) = 199. For a 100 x 200 page the ratios are equal
            // (2 and 2), so the else branch gives 200 x 400.
            if(thumbnailHeight / pageHeight < this.thumbnailWidth / pageWidth) {
                targetHeight = thumbnailHeight;
                targetWidth = (int)(pageWidth * ((double)thumbnailHeight / pageHeight));
            } else {
                targetWidth = this.thumbnailWidth;
                targetHeight = (int)(pageHeight * ((double)this.thumbnailWidth / pageWidth));
            }

            ViewGroup.LayoutParams layoutParams = itemView.getThumbnailView().getLayoutParams();
            // New layout params are applied only when the current ones differ from the target
            // size.
            if(layoutParams.width != targetWidth || layoutParams.height != targetHeight) {
                layoutParams.width = this.thumbnailWidth;
                layoutParams.height = thumbnailHeight;
                itemView.setLayoutParams(layoutParams);
            }

            // XOR with 16777215 (0xFFFFFF) flips the three low RGB bytes of the ARGB colour and
            // keeps alpha, so inverted thumbnails get the opposite placeholder colour.
            itemView.setThumbnailDrawable(new ThumbnailPlaceholderDrawable(this.invertThumbnails ? this.backgroundColor ^ 16777215 : this.backgroundColor, this.thumbnailWidth, thumbnailHeight));
            itemView.setContentDescription(this.context.getString(R.string.pspdf__page_with_number, new Object[]{Integer.valueOf(position + 1)}));
            itemView.setTag(Integer.valueOf(position));
            // The page is queued even though rendering waits, so several binds in quick succession
            // all land in the queue.
            this.pendingQueue.add(new PendingThumbnail(thumbnailViewHolder, position, targetWidth, targetHeight));
            // Removing and reposting pushes the run back 100 ms on each bind, so rendering starts
            // only after binding pauses.
            this.handler.removeCallbacks(this.renderRunnable);
            this.handler.postDelayed(this.renderRunnable, 100L);
            return;
        }
        itemView.setThumbnailDrawable(new ColorDrawable(-1));
    }

    // Creates a new ViewHolder instance.
    @Override
    public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new ThumbnailItemView; the click listener and selection manager are
        // passed through to the holder.
        ThumbnailItemView itemView = new ThumbnailItemView(this.context);
        return new ThumbnailViewHolder(itemView, itemClickListener, this.holderCallbacks);
    }

    /**
     * Inner class, not static: it holds a reference to the adapter. It is not read until
     * renderRunnable polls it.
     */
    final class PendingThumbnail {
        final int pageIndex;
        final ThumbnailViewHolder holder;
        final int targetHeight;
        final int targetWidth;

        PendingThumbnail(ThumbnailViewHolder holder, int pageIndex, int targetWidth, int targetHeight) {
            this.holder = holder;
            this.pageIndex = pageIndex;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }
    }
}
