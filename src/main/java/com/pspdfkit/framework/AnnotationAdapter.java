/*
 * Backs a list of annotations grouped by page. The constructor sorts a copy of the annotations by
 * page index and flattens it into rows: each new page index first adds a header row with no
 * annotation, naming the one-based page number, then one row per annotation of that page. Header
 * rows cannot be selected and are drawn in the secondary colour, with no second line. Annotation
 * rows show their text, with the type name on a second line. The two colour fields are read each
 * time a row is bound.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists annotations grouped by page: a header row per page, then one row per annotation of that
 * page showing its contents (or its type when it has none).
 */
final class AnnotationAdapter extends BaseAdapter {

    /**
     * One row of the list: a page header (no annotation) or an annotation with its text.
     */
    static final class AnnotationRow {
        /**
         * Null marks a page header row.
         */
        @Nullable final AbstractAnnotation annotation;
        @NonNull final String text;

        AnnotationRow(@Nullable AbstractAnnotation annotation, @NonNull String text) {
            this.annotation = annotation;
            this.text = text;
        }
    }

    @NonNull private final LayoutInflater inflater;
    @NonNull private final List<AnnotationRow> rows = new ArrayList<>();
    /**
     * Both stay 0 unless the owner assigns them before rows are drawn.
     */
    int textColor;
    int secondaryTextColor;

    AnnotationAdapter(@NonNull Context context, @NonNull List<AbstractAnnotation> annotations) {
        inflater = LayoutInflater.from(context);
        // The annotations may arrive in any page order; the sort is stable within a page.
        List<AbstractAnnotation> sorted = new ArrayList<>(annotations);
        Collections.sort(sorted, new Comparator<AbstractAnnotation>() {
            @Override
            public int compare(AbstractAnnotation lhs, AbstractAnnotation rhs) {
                return lhs.getPageIndex() - rhs.getPageIndex();
            }
        });
        // -1 matches no page index, so the first annotation always opens a header. Page indices 2,
        // 2, 5 give: header for page 3, two annotation rows, header for page 6, one annotation
        // row.
        int page = -1;
        for (AbstractAnnotation annotation : sorted) {
            if (annotation.getPageIndex() != page) {
                page = annotation.getPageIndex();
                rows.add(new AnnotationRow(null, context.getString(R.string.pspdf__page_with_number, page + 1)));
            }
            String contents = annotation.getContents();
            // Null or empty contents fall back to the type's enum name.
            rows.add(new AnnotationRow(annotation, contents != null && contents.length() > 0 ? contents : annotation.getType().name()));
        }
    }

    @Nullable
    AnnotationRow getRow(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Indexes the list directly, unlike getRow, so the position must be in range.
        return rows.get(position).annotation != null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so every property that differs between header and
        // annotation rows is set below; otherwise a header could keep an earlier row's colour or
        // second line.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);
        TextView title = (TextView) view.findViewById(R.id.pspdf__outline_text);
        TextView secondary = (TextView) view.findViewById(R.id.pspdf__outline_page_number);
        AnnotationRow row = rows.get(position);
        title.setText(row.text);
        if (row.annotation == null) {
            // Page headers are drawn in the secondary colour, without a second line.
            title.setTextColor(secondaryTextColor);
            secondary.setVisibility(View.GONE);
        } else {
            title.setTextColor(textColor);
            secondary.setVisibility(View.VISIBLE);
            secondary.setText(row.annotation.getType().name());
            secondary.setTextColor(secondaryTextColor);
        }
        return view;
    }
}
