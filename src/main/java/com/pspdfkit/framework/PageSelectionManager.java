/*
 * Keeps the set of selected adapter positions for a thumbnail grid and applies selection state to
 * item views. Holders register themselves by position in a weakly held registry, and lookups drop
 * entries whose holder is gone or now shows another position. Toggling changes the set, tells the
 * listener and updates that one holder. Enabling or disabling selection refreshes every registered
 * holder, animating indicators where the mode flips.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class PageSelectionManager {

    @NonNull
    final ViewHolderRegistry viewHolders = new ViewHolderRegistry();

    @NonNull
    public final HashSet<Integer> selectedPositions = new HashSet<>();

    @Nullable
    private final ThumbnailGridRecyclerView.ThumbnailGridListener listener;

    /**
     * While true, updateViewHolder leaves the activated state of item views unchanged.
     */
    public boolean bindingSuspended;

    private boolean selectionEnabled;

    /**
     * Position to highlight when its holder is next bound; -1 means none.
     */
    int pendingHighlightPosition = -1;

    public PageSelectionManager(@Nullable ThumbnailGridRecyclerView.ThumbnailGridListener listener) {
        this.listener = listener;
    }

    public final void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        // Disabling also empties the selection and notifies the listener; enabling only refreshes
        // the views.
        if (selectionEnabled == false) {
            clearSelection();
        } else {
            refreshAll();
        }
    }

    public final void clearSelection() {
        selectedPositions.clear();
        refreshAll();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public final void toggleSelection(@NonNull ThumbnailViewHolder vh) {
        // Ignored while selection is off.
        if (!selectionEnabled) {
            return;
        }
        if (!selectedPositions.contains(vh.getAdapterPosition())) {
            selectedPositions.add(vh.getAdapterPosition());
        } else {
            selectedPositions.remove(vh.getAdapterPosition());
        }
        if (listener != null) {
            listener.onSelectionChanged();
        }
        updateViewHolder(vh);
    }

    public final void toggleSelectionAt(int position) {
        // Needs a live holder still bound to that position; otherwise only a log entry is written
        // and the selection stays as it is.
        final ThumbnailViewHolder viewHolder = viewHolders.findViewHolder(position);
        if (viewHolder != null) {
            toggleSelection(viewHolder);
        } else {
            PdfLog.log(1, "PSPDFKit.ThumbnailGridPageSelectionManager", "Could not toggle selection for view holder at position " + position +
                    " since" + "no view holder for that position was known.");
        }
    }

    private void refreshAll() {
        final int size = viewHolders.holders.size();
        final List<ThumbnailViewHolder> list = new ArrayList<>(size);

        // Walk backwards, since stale entries are removed from the array while looking them up.
        for (int idx = size - 1; idx >= 0; idx--) {
            final ThumbnailViewHolder vh = viewHolders.findViewHolder(viewHolders.holders.keyAt(idx));
            if (vh != null) {
                list.add(vh);
            }
        }

        for (ThumbnailViewHolder vh : list) {
            updateViewHolder(vh);
        }
    }

    final void updateViewHolder(@NonNull ThumbnailViewHolder vh) {
        // Indicator and overlay animate only when this holder's mode differs from the manager's,
        // so repeated updates do not restart the animations.
        final boolean selectionModeChanged = vh.selectionMode != selectionEnabled;
        vh.selectionMode = selectionEnabled;
        if (selectionModeChanged) {
            ThumbnailItemView viewHolderView = (ThumbnailItemView) vh.itemView;
            viewHolderView.selectionIndicator.setVisibility(View.VISIBLE);
            ThumbnailItemView.animateVisibility(viewHolderView.defaultOverlay, !vh.selectionMode);
            if (vh.selectionMode) {
                viewHolderView.selectionIndicator.animate().alpha(1.0f).setDuration(150L).scaleX(1.0f).scaleY(1.0f)
                        .setInterpolator(new OvershootInterpolator(10.0f)).start();
            } else {
                ThumbnailItemView.animateVisibility(viewHolderView.selectionIndicator, false);
            }
        }
        // Activated state is synced only for holders with a valid position, since -1 means none,
        // and only while binding is not suspended.
        if (vh.getAdapterPosition() >= 0 && !bindingSuspended) {
            final boolean selected = selectedPositions.contains(vh.getAdapterPosition());
            if (((ThumbnailItemView) vh.itemView).isActivated() != selected) {
                ((ThumbnailItemView) vh.itemView).setActivated(selected);
            }
        }
    }

    final class ViewHolderRegistry {

        /**
         * Keyed by adapter position; weak references let discarded holders be collected.
         */
        final SparseArray<WeakReference<ThumbnailViewHolder>> holders = new SparseArray<>();

        private ViewHolderRegistry() {
        }

        @Nullable
        final ThumbnailViewHolder findViewHolder(int position) {
            final WeakReference<ThumbnailViewHolder> holder = holders.get(position);
            if (holder == null) {
                return null;
            }
            final ThumbnailViewHolder vh = holder.get();
            // A collected holder, or one since rebound elsewhere (registered at 5, now at 8),
            // loses its entry and yields null.
            if (vh == null) {
                holders.remove(position);
                return null;
            } else if (vh.getAdapterPosition() == position) {
                return vh;
            } else {
                holders.remove(position);
                return null;
            }
        }
    }
}
