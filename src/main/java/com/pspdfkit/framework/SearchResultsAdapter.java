/*
 * Adapts a list of search results into list rows that show a page label and a snippet with its
 * matched range highlighted. Callers fill the public results list, which getCount, getItem and
 * getView read by position. A row is inflated from the given layout once, tinted with SearchColors
 * and tagged with a ResultViewHolder that later getView calls reuse.
 */
package com.pspdfkit.framework;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultsAdapter extends BaseAdapter {
    /**
     * Read directly by index; it starts empty, so the adapter shows no rows until it is filled.
     */
    public final List<SearchResult> results = new ArrayList<>();

    @NonNull
    private final LayoutInflater layoutInflater;
    @NonNull
    public final BackgroundColorSpan highlightBackgroundSpan;
    @NonNull
    public final ForegroundColorSpan highlightForegroundSpan;
    private final View parentView;
    private SearchColors colors;
    private final int itemLayoutRes;

    public SearchResultsAdapter(View parentView, @NonNull SearchColors colors, @LayoutRes int itemLayoutRes) {
        this.parentView = parentView;
        // Gets the inflater from the parent view's context through its system service name.
        this.layoutInflater = (LayoutInflater) this.parentView.getContext().getSystemService("layout_inflater");
        this.highlightBackgroundSpan = new BackgroundColorSpan(colors.highlightBackgroundColor);
        this.highlightForegroundSpan = new ForegroundColorSpan(colors.highlightTextColor);
        this.colors = colors;
        this.itemLayoutRes = itemLayoutRes;
    }

    public final int getCount() {
        return this.results.size();
    }

    public final long getItemId(int position) {
        // Derived from the result's hashCode, so it depends on how SearchResult implements it.
        return (long)this.results.get(position).hashCode();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated, coloured and given a holder; a recycled convertView keeps
        // its holder in the tag, so the cast below relies on every row coming from this method.
        if(convertView == null) {
            convertView = this.layoutInflater.inflate(this.itemLayoutRes, parent, false);
            convertView.setBackgroundColor(this.colors.itemBackgroundColor);
            convertView.setTag(new SearchResultsAdapter.ResultViewHolder((TextView)convertView.findViewById(R.id.pspdf__search_item_page), (TextView)convertView.findViewById(R.id.pspdf__search_item_snippet), this.colors, (byte)0));
        }

        SearchResultsAdapter.ResultViewHolder holder = (SearchResultsAdapter.ResultViewHolder)convertView.getTag();
        SearchResult result = this.results.get(position);
        if(holder.pageLabel != null) {
            // Page indexes are zero-based, so pageIndex 0 is shown as page 1.
            holder.pageLabel.setText(this.parentView.getResources().getString(R.string.pspdf__page_with_number, new Object[]{Integer.valueOf(result.pageIndex + 1)}));
        }

        if(holder.snippetLabel != null) {
            SearchResult.Snippet snippet;
            if((snippet = result.snippet) != null) {
                SpannableString snippetText = new SpannableString(snippet.text);
                int startPosition = snippet.rangeInSnippet.getStartPosition();
                int endPosition = snippet.rangeInSnippet.getEndPosition();
                // Both spans cover the same range, from the snippet's start position to its end
                // position, with different span flags.
                snippetText.setSpan(this.highlightBackgroundSpan, startPosition, endPosition, 18);
                snippetText.setSpan(this.highlightForegroundSpan, startPosition, endPosition, 33);
                holder.snippetLabel.setText(snippetText);
            } else {
                // Cleared explicitly, because a recycled row would otherwise still show the
                // previous result's snippet.
                holder.snippetLabel.setText("");
            }
        }

        return convertView;
    }

    /**
     * Holds a row's two optional text views so getView need not look them up again; either may be
     * null when the layout lacks that id, and is then skipped.
     */
    static final class ResultViewHolder {
        @Nullable
        public final TextView pageLabel;
        @Nullable
        public final TextView snippetLabel;

        private ResultViewHolder(@Nullable TextView pageLabel, @Nullable TextView snippetLabel, @NonNull SearchColors colors) {
            this.snippetLabel = snippetLabel;
            this.pageLabel = pageLabel;
            // Text colours are set once here, when the row is first inflated.
            if(this.snippetLabel != null) {
                snippetLabel.setTextColor(colors.snippetTextColor);
            }

            if(this.pageLabel != null) {
                pageLabel.setTextColor(colors.pageTextColor);
            }

        }

        /**
         * Same as the private constructor; the byte argument is ignored.
         */
        ResultViewHolder(TextView pageLabel, TextView snippetLabel, SearchColors colors, byte unused) {
            this(pageLabel, snippetLabel, colors);
        }
    }
    /**
     * Plain colour holder: the two highlight colours are read only in the adapter's constructor,
     * and the other three whenever a row is inflated.
     */
    public static final class SearchColors {
        public int pageTextColor;
        public int snippetTextColor;
        public int highlightBackgroundColor;
        public int highlightTextColor;
        public int itemBackgroundColor;
    }

    @Override
    public final Object getItem(int position) {
        return this.results.get(position);
    }
}
