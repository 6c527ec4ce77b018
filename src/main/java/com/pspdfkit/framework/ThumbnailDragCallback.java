/*
 * Sets up item touch handling for the thumbnail grid: a long press starts a drag in any of four
 * directions, swiping is off, and drag events go to the DragListener.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ThumbnailDragCallback extends ItemTouchHelper.Callback {

    @NonNull
    private final DragListener dragListener;

    public ThumbnailDragCallback(@NonNull DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Items of different view types are never swapped; returning false keeps the dragged item
        // where it is.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        dragListener.onItemMoved(viewHolder, target);
        return true;
    }

    @Override public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // no op
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Because swiping is disabled, any non-idle state here is reported as a drag start.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            dragListener.onDragStarted(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The drag end is reported after the base class resets the view.
        super.clearView(recyclerView, viewHolder);
        dragListener.onDragEnded(viewHolder);
    }

}
