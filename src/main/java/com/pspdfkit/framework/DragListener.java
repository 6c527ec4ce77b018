/*
 * Callbacks reporting a picked item, each move over a target, and the drop.
 */
package com.pspdfkit.framework;

import android.support.v7.widget.RecyclerView;

public interface DragListener {
    void onItemMoved(RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target);
    void onDragStarted(RecyclerView.ViewHolder picked);
    void onDragEnded(RecyclerView.ViewHolder dropped);
}
