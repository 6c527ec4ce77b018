/*
 * Feeds a RecyclerView with ActionMenuItem entries and shows each one in a GridListItemView with
 * its title, icon and enabled state. setItems replaces the whole list and reports the change as a
 * full removal followed by a full insertion. Each view holder reads the adapter's item list and
 * optional listener, so a click or long click resolves to the item at the holder's current adapter
 * position. A non-transparent color given at construction puts a tinted circle behind every icon.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.box.androidsdk.preview.R;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

public final class ActionMenuAdapter extends RecyclerView.Adapter<ActionMenuAdapter.ActionItemViewHolder> {

    /**
     * Color drawn behind each icon; Color.TRANSPARENT means no icon background and no extra icon
     * padding.
     */
    @ColorInt
    private final int iconBackgroundColor;

    /**
     * Adapter-owned list whose indices match the RecyclerView positions directly.
     */
    @NonNull
    private final List<ActionMenuItem> items = new ArrayList<>();

    /**
     * When null, clicks are ignored and long clicks are reported as not handled.
     */
    @Nullable
    private final ActionItemListener listener;

    public interface ActionItemListener {
        void onItemClick(@NonNull ActionMenuItem item);

        /**
         * The returned value becomes the result of the view's long-click callback.
         */
        boolean onItemLongClick(@NonNull ActionMenuItem item);
    }

    public ActionMenuAdapter(@Nullable ActionItemListener listener, @ColorInt int iconBackgroundColor) {
        this.listener = listener;
        this.iconBackgroundColor = iconBackgroundColor;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(@NonNull List<ActionMenuItem> items) {
        // The old size is read before clearing so that the removal notice covers the old rows. For
        // example, going from 4 items to 2 reports rows 0-3 removed and then rows 0-1 inserted.
        final int previousSize = this.items.size();
        this.items.clear();
        // Entries are copied, so later changes to the caller's list don't reach the adapter
        // without another call.
        this.items.addAll(items);

        notifyItemRangeRemoved(0, previousSize);
        notifyItemRangeInserted(0, items.size());
    }

    @Override
    public void onBindViewHolder(ActionItemViewHolder actionItemViewHolder, int position) {
        ActionMenuItem item = items.get(position);

        actionItemViewHolder.iconView.setLabel(item.getTitle());
        actionItemViewHolder.iconView.setIcon(item.getIcon());
        // Disabled items are still bound and their views still forward clicks, so filtering by
        // enabled state is left to the listener.
        actionItemViewHolder.iconView.setEnabled(item.isEnabled());
    }

    @Override
    public ActionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same view, built in code rather than inflated.
        return new ActionItemViewHolder(new GridListItemView(parent.getContext()));
    }

    public final class ActionItemViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final GridListItemView iconView;

        ActionItemViewHolder(View itemView) {
            super(itemView);

            // The cast holds because onCreateViewHolder only creates GridListItemView instances.
            this.iconView = (GridListItemView) itemView;

            if (iconBackgroundColor != Color.TRANSPARENT) {
                this.iconView.setIconBackground(ViewUtils.getTintedDrawable(iconView.getContext(), R.drawable.pspdf__circle_shape, iconBackgroundColor));
                this.iconView.setIconPadding(ViewUtils.dpToPx(iconView.getContext(), 6));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    // getAdapterPosition can be negative while layout updates are pending. The
                    // range check also guards against a list that has shrunk since this view was
                    // bound.
                    final int adapterPosition = getAdapterPosition();
                    if (adapterPosition >= 0 && adapterPosition < items.size()) {
                        listener.onItemClick(items.get(adapterPosition));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener == null) {
                        return false;
                    }

                    final int adapterPosition = getAdapterPosition();
                    if (adapterPosition >= 0 && adapterPosition < items.size()) {
                        return listener.onItemLongClick(items.get(adapterPosition));
                    }

                    // A position that can't be resolved is reported as not handled.
                    return false;
                }
            });
        }
    }
}
