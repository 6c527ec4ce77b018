/*
 * Connects one thumbnail item to the shared selection manager. On each dirty bind it registers
 * itself under its adapter position, applies a pending highlight and syncs its selection look. A
 * click toggles selection in selection mode and otherwise reports a page click. Long clicks are
 * reported only outside selection mode.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PSPDFViewHolderBindDirtyReporter;
import android.view.View;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import java.lang.ref.WeakReference;

import rx.Subscription;

public final class ThumbnailViewHolder extends PSPDFViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {

    @NonNull
    public final PageSelectionManager selectionManager;

    @Nullable
    public final ThumbnailGridRecyclerView.ThumbnailGridListener listener;

    @Nullable
    public Subscription subscription;

    /**
     * Mirrors the manager's selection flag; updateViewHolder writes it and uses it to detect mode
     * changes.
     */
    boolean selectionMode = false;

    @Nullable
    public Bitmap thumbnail;

    public ThumbnailViewHolder(@NonNull View itemView, @Nullable ThumbnailGridRecyclerView.ThumbnailGridListener listener, @NonNull PageSelectionManager selectionManager) {
        super(itemView);
        this.listener = listener;
        this.selectionManager = selectionManager;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    protected final void onViewHolderBindDirty() {
        // Remember this holder for its current position and apply a pending highlight.
        selectionManager.viewHolders.holders.put(getAdapterPosition(), new WeakReference<>(this));

        // The highlight is applied once and then cleared, so later binds at that position leave it
        // alone.
        if (selectionManager.pendingHighlightPosition != -1 && getAdapterPosition() == selectionManager.pendingHighlightPosition) {
            ((ThumbnailItemView) itemView).setHighlighted(true);
            selectionManager.pendingHighlightPosition = -1;
        }

        selectionManager.updateViewHolder(this);
    }

    @Override
    public final void onClick(View v) {
        if (selectionMode) {
            selectionManager.toggleSelection(this);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else {
            if (listener != null) {
                listener.onPageClicked(getAdapterPosition());
            }
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        if (!selectionMode && listener != null) {
            listener.onPageLongClicked(getAdapterPosition());
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
