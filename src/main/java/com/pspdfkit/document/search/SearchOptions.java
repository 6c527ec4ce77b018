package com.pspdfkit.document.search;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.framework.DeviceUtils;

import java.util.ArrayList;

/**
 * Search options settings.
 */
public final class SearchOptions {

    /** Hard search max. */
    public static final int maxResults = Integer.MAX_VALUE;

    /**
     *  Expected snippet length, this might be larger in case inserting ellipsis requires more space.
     */
    public final int snippetLength;
    /** Length of the content context visible around the search result (before and after). */
    public final int contextLength;

    /** Whether case is ignored when searching. */
    public final boolean ignoreCase;

    /**
     * Page ranges to search within; an empty list is the builder's default and is passed through
     * unchanged.
     */
    @NonNull public final ArrayList<Range> ranges;

    /**
     * Values are stored exactly as given, with no range checks, so a zero or negative context
     * length reaches the snippet code, which then yields no snippet.
     */
    private SearchOptions(int contextLength, int snippetLength, boolean ignoreCase, @NonNull ArrayList<Range> ranges) {
        this.contextLength = contextLength;
        this.snippetLength = snippetLength;
        this.ignoreCase = ignoreCase;
        this.ranges = ranges;
    }

    /**
     * Each builder starts with a snippet length of 80, case-insensitive matching, an empty range
     * list and a context length picked from the screen size.
     */
    public final static class Builder {
        private int contextLength, snippetLength = 80;
        private boolean ignoreCase = true;
        @NonNull private ArrayList<Range> ranges = new ArrayList<>();

        public Builder(@NonNull Context context) {
            // Larger screens get a longer context.
            contextLength = (DeviceUtils.isSmallScreen(context)) ? 350 : 500;
        }

        /**
         * Expected snippet length, this might be larger in case inserting ellipsis
         * requires more space.
         */
        @NonNull
        public final Builder setSnippetLength(int snippetLength) {
            this.snippetLength = snippetLength;
            return this;
        }

        /** Length of the content context visible around the search result (before and after). */
        @NonNull
        public final Builder setContextLength(int contextLength) {
            this.contextLength = contextLength;
            return this;
        }

        @NonNull
        public final Builder setRanges(@NonNull ArrayList<Range> ranges) {
            // The list is stored by reference, so later changes by the caller show up in the built
            // options.
            this.ranges = ranges;
            return this;
        }

        /** Whether case is ignored when searching. */
        @NonNull
        public final Builder setIgnoreCase(boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
            return this;
        }

        @NonNull
        public final SearchOptions build() {
            // The same range list instance is shared by every options object built from this
            // builder.
            return new SearchOptions(contextLength, snippetLength, ignoreCase, ranges);
        }
    }
}
