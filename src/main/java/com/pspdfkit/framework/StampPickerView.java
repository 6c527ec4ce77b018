/*
 * Shows stamps as a two-column grid and reports the stamp the user taps. The view owns a list of
 * StampItems that setItems replaces and the adapter reads by position. Each cell draws the stamp's
 * bitmap if it has one, and otherwise renders a StampAnnotation built from the item. A tap passes
 * the item stored on the view holder at bind time to the optional listener.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.ui.dialog.stamps.StampItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class StampPickerView extends LinearLayout {

    /**
     * Listener that is getting called on a selected stamp.
     */
    public interface OnStampPickedListener {
        void onStampPicked(@NonNull StampItem stampItem);
    }

    @NonNull
    private RecyclerView recyclerView;
    @NonNull
    private StampAdapter adapter;

    @ColorInt
    private int backgroundColor;

    /**
     * Owned list that the adapter reads; getItems hands out this same instance, and only setItems
     * notifies the adapter of changes.
     */
    @NonNull private List<StampItem> items = new ArrayList<>();
    @Nullable private final OnStampPickedListener listener;

    public StampPickerView(@NonNull Context context, @Nullable OnStampPickedListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        backgroundColor = Color.WHITE;
        setBackgroundColor(backgroundColor);

        recyclerView = new RecyclerView(getContext());
        int padding = ViewUtils.dpToPx(getContext(), 8);
        recyclerView.setPadding(padding, 0, padding, 0);
        // Two columns; 8 dp of horizontal padding keeps the cells off the edges.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        adapter = new StampAdapter(getContext());
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItems(@NonNull List<StampItem> items) {
        // Copying before clear lets callers pass the list from getItems; without the copy, clear
        // would empty it before addAll and the view would end up with no items.
        List<StampItem> copy = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(copy);
        // A full refresh, since the whole list may have changed.
        adapter.notifyDataSetChanged();
    }

    public List<StampItem> getItems() {
        return items;
    }

    public final class StampAdapter extends RecyclerView.Adapter<StampAdapter.StampViewHolder>  {

        @NonNull private final Context context;

        public StampAdapter(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public StampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_list_item, parent, false);
            return new StampViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StampViewHolder holder, final int position) {
            // Sets the image and value to text views.
            StampItem item = items.get(position);
            // Stored so that the click listener, set once when the holder is created, reports the
            // item currently bound rather than an earlier one.
            holder.stamp = item;

            // Items without a bitmap are rendered from a fresh annotation, sized like the
            // creator's preview: the sorted bounding box gives width and height in dp, which are
            // converted to pixels.
            if (item.getBitmap() == null) {
                StampAnnotation stampAnnotation = item.createAnnotation(0);
                StampDrawable stamp = new StampDrawable(getContext(), stampAnnotation);

                RectF boundingBox = stampAnnotation.getBoundingBox();
                boundingBox.sort();
                stamp.setIntrinsicSize((int)ViewUtils.dpToPx(getContext(), boundingBox.width()),
                        (int)ViewUtils.dpToPx(getContext(), boundingBox.height()));
                holder.imageView.setImageDrawable(stamp);
            } else {
                // Bitmap items are scaled to the item's width and height, truncated to whole
                // pixels, so 120.7 by 40.2 becomes 120 by 40, and are then fitted into the cell.
                holder.imageView.setImageBitmap(Bitmap.createScaledBitmap(item.getBitmap(),
                        (int) item.getWidth(), (int) item.getHeight(), false));
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class StampViewHolder extends RecyclerView.ViewHolder {

            @NonNull final ImageView imageView;
            @Nullable StampItem stamp;

            public StampViewHolder(@NonNull final View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.pspdf__icon);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // No callback fires before a stamp is bound or when no listener was given.
                        if (stamp != null && listener != null) {
                            listener.onStampPicked(stamp);
                        }
                    }
                });
            }
        }
    }
}
