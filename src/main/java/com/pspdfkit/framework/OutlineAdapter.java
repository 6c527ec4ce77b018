package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.annotations.actions.GotoAction;
import com.pspdfkit.document.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens a tree of bookmarks into a list, one row per bookmark, with its depth kept for
 * indentation.
 */
public final class OutlineAdapter extends BaseAdapter {

    @NonNull
    private final LayoutInflater inflater;
    /**
     * Width of one indentation level, 16 dp converted to pixels, so a level 2 row is padded by 32
     * dp.
     */
    private final int indentPx;
    @NonNull
    private final ArrayList<OutlineItem> items;
    /**
     * Used instead of a bookmark color that is exactly black; set it before the list is shown,
     * since it starts as 0.
     */
    public int defaultTextColor;
    /**
     * When true, a goto row shows the bookmark's named destination, if any, instead of a page
     * number.
     */
    public boolean useDestinationNames;

    /**
     * Creates a new {@link OutlineAdapter}.
     *
     * @param context  The Context to create this OutlineAdapter in.
     * @param elements The list of elements to be represented by this adapter.
     */
    public OutlineAdapter(@NonNull final Context context, @NonNull final List<Bookmark> elements) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.indentPx = ViewUtils.dpToPx(context, 16);

        this.items = new ArrayList<OutlineItem>();

        // Create the list of items to hold hierarchy positions.
        int count = elements.size();
        for (int i = 0; i < count; ++i) {
            // Top-level bookmarks start at level 0 and keep their position in the given list as
            // index.
            addItems(items, elements.get(i), i, 0);
        }
    }

    /**
     * Adds the given element and all of its children to the given List.
     *
     * @param list    The target List to add the given element.
     * @param element The element to be added to the given List, along with all its children.
     * @param index   The index of this element.
     * @param level   The current indentation level of the element.
     */
    private static void addItems(@NonNull final List<OutlineItem> list, @NonNull final Bookmark element,
                                 final int index, final int level) {
        // Elements without a title are skipped together with their children.
        if (element.getTitle() == null || element.getTitle().length() == 0) {
            // Returning here also drops every child, so a titled child under an untitled parent is
            // never listed.
            return;
        }

        // The parent is added before its children, so the list is in depth-first order.
        list.add(new OutlineItem(element, index, level));
        final List<Bookmark> children = element.getChildren();
        int childCount = children.size();
        for (int j = 0; j < childCount; ++j) {
            // Child indexes restart at 0 for every parent, so index alone does not identify a row.
            addItems(list, children.get(j), j, level + 1);
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getOutlineElement(position);
    }

    @Override
    public final long getItemId(final int position) {
        // OutlineItem overrides equals but not hashCode, so this is the identity hash of the item
        // object.
        return items.get(position).hashCode();
    }

    /**
     * Returns the Outline Element at the given position. This way, you won't have to cast the returned object
     * as with getItem.
     *
     * @param position The position to return the OutlineElement from.
     * @return The Outline Element at the given position in the list.
     */
    public final Bookmark getOutlineElement(final int position) {
        return items.get(position).element;
    }

    @Override
    public final View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View view = convertView;

        // Inflate the item View if we don't have a cache view.
        if (view == null) {
            // Passing parent with attachToRoot false applies the row's layout params without
            // adding it to the list.
            view = inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);
            OutlineViewHolder holder = new OutlineViewHolder(view);
            view.setTag(holder);
        }

        // Fill in the contents of the item view.
        OutlineViewHolder holder = (OutlineViewHolder) view.getTag();
        final OutlineItem item = items.get(position);
        holder.titleView.setText(item.element.getTitle());
        // Only the left padding changes; other padding from the layout is replaced by 0.
        holder.titleView.setPadding(indentPx * item.level, 0, 0, 0);
        // Pure black is treated as "no color" and falls back to defaultTextColor.
        holder.titleView.setTextColor(item.element.getColor() == Color.BLACK ? defaultTextColor :
                item.element.getColor());
        // The bookmark style is passed straight through as the typeface style flags.
        holder.titleView.setTypeface(null, item.element.getStyle());

        final AnnotationAction action = item.element.getAction();
        // Only goto actions have a page to show; other rows hide the page number so recycled views
        // don't keep stale text.
        if (action != null && action.getType() == ActionType.GOTO) {
            holder.pageNumberView.setVisibility(View.VISIBLE);
            holder.pageNumberView.setText(getOutlineElementPageNumberString(item.element));
            holder.pageNumberView.setTextColor(item.element.getColor() == Color.BLACK ? defaultTextColor :
                    item.element.getColor());
        } else {
            holder.pageNumberView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Gets the target page number for this outline element or null if it's not a goto action element.
     *
     * @param element The element to check.
     * @return The page number string or null if it's not a goto destination.
     */
    private String getOutlineElementPageNumberString(@NonNull final Bookmark element) {
        final AnnotationAction action = element.getAction();
        String result = null;

        if (action != null && action.getType() == ActionType.GOTO) {
            if (element.getDestination() != null && useDestinationNames) {
                result = element.getDestination();
            } else {
                final GotoAction gotoAction = (GotoAction) action;
                // Page indexes are zero-based, so index 0 is shown as "1".
                result = String.valueOf(gotoAction.getPageIndex() + 1);
            }
        }

        return result;
    }

    /**
     * A row's position in the outline: its index among siblings and its nesting depth.
     */
    final static class OutlineItem implements Comparable {

        public final Bookmark element;

        public final int index;

        public final int level;

        private OutlineItem(final Bookmark element, final int index, final int level) {
            this.element = element;
            this.index = index;
            this.level = level;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final OutlineItem that = (OutlineItem) o;

            // Equality uses only level and index, not the bookmark, so first children of different
            // parents are equal.
            if (this.level != that.level) {
                return false;
            }
            if (this.index != that.index) {
                return false;
            }

            return true;
        }

        @Override
        public final int compareTo(@NonNull final Object another) {
            // Orders by level first, then by index within the same level.
            final OutlineItem item = (OutlineItem) another;
            // Compare them in a hierarchic manner.
            if (this.level == item.level) {
                return this.index - item.index;
            }
            return this.level - item.level;
        }
    }

    /**
     * Used for caching the views of a list item for later reuse.
     */
    final static class OutlineViewHolder {

        @NonNull
        public final TextView titleView;

        @NonNull
        public final TextView pageNumberView;

        /**
         * Creates a new OutlineViewHolder, caching all necessary views from the base view.
         *
         * @param baseView The base view used for caching. Must not be null.
         */
        public OutlineViewHolder(@NonNull final View baseView) {
            // Both ids must exist in the inflated row layout, or these fields become null.
            titleView = (TextView) baseView.findViewById(R.id.pspdf__outline_text);
            pageNumberView = (TextView) baseView.findViewById(R.id.pspdf__outline_page_number);
        }
    }
}
