package com.pspdfkit.document.library;

import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;

/** Options for a document library search. */
public class SearchOptions {

    private final boolean caseSensitive;
    private final boolean wholeWord;
    private final int maxResults;
    private final int maxPages;
    private final int maxPreviewLength;
    private final int maxPreviews;
    private final boolean previewEnabled;
    private final Range range;

    /**
     * Copies every builder value, so later changes to the builder do not affect this instance.
     */
    SearchOptions(Builder builder) {
        this.caseSensitive = builder.caseSensitive;
        this.wholeWord = builder.wholeWord;
        this.maxResults = builder.maxResults;
        this.maxPages = builder.maxPages;
        this.maxPreviewLength = builder.maxPreviewLength;
        this.maxPreviews = builder.maxPreviews;
        this.previewEnabled = builder.previewEnabled;
        this.range = builder.range;
    }

    /**
     * @return True, if search is case-sensitive.
     */
    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    /**
     * @return True, if search is fixed to whole word matches.
     */
    public boolean isWholeWord() {
        return this.wholeWord;
    }

    /**
     * @return The maximum of results accepted.
     */
    public int getMaxResults() {
        return maxResults;
    }

    /**
     * @return The maximum number of pages analyzed.
     */
    public int getMaxPages() {
        return maxPages;
    }

    /**
     * @return The maximum preview length.
     */
    public int getMaxPreviewLength() {
        return maxPreviewLength;
    }

    /**
     * @return Maximum number of generated previews.
     */
    public int getMaxPreviews() {
        return maxPreviews;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public Range getRange() {
        return range;
    }

    /**
     * Builder for constructing an instance of class {@link SearchOptions}.
     */
    public static final class Builder {

        private boolean caseSensitive = false;
        private boolean wholeWord = false;
        /**
         * Integer.MAX_VALUE acts as no limit for results, pages, preview length and preview count.
         */
        private int maxResults = Integer.MAX_VALUE;
        private int maxPages = Integer.MAX_VALUE;
        private int maxPreviewLength = Integer.MAX_VALUE;
        private int maxPreviews = Integer.MAX_VALUE;
        private boolean previewEnabled = false;
        /**
         * Default preview range: at least 20 characters on each side of the match, stopping at
         * 160.
         */
        private Range range = new Range(20, 160);

        /**
         * Whether if search is case-sensitive or not (default is false).
         * @param caseSensitive True, if the search should be case-sensitive.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setCaseSensitive(boolean caseSensitive) {
            this.caseSensitive = caseSensitive;
            return this;
        }

        /**
         * Whether if search is restricted to whole word matches only (default is false).
         * @param wholeWord True, if search is restricted to whole word matches only.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setWholeWord(boolean wholeWord) {
            this.wholeWord = wholeWord;
            return this;
        }

        /**
         * The maximum number of results to return. Default value is
         * <i>Integer.MAX_VALUE</i>.
         * @param maxResults The number of maximal allowed results.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setMaxResults(int maxResults) {
            this.maxResults = maxResults;
            return this;
        }

        /**
         * The maximum number of pages to search. Default value is <i>Integer.MAX_VALUE</i>.
         * @param maxPages The maximum number of pages to be searched.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setMaxPages(int maxPages) {
            this.maxPages = maxPages;
            return this;
        }

        /**
         * Maximum number of characters the preview text should have. Default value is
         * <i>Integer.MAX_VALUE</i>.
         *
         * @param value Maximum preview length.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setMaxPreviewLength(int value) {
            this.maxPreviewLength = value;
            return this;
        }

        /**
         * Maximum number of generated previews. Default value is <i>Integer.MAX_VALUE</i>.
         * @param value Maximum preview count.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setMaxPreviews(int value) {
            this.maxPreviews = value;
            return this;
        }

        /**
         * Set whether to load previews of results or not (defaults to false).
         *
         * @param value Enable preview or not.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setPreviewEnabled(boolean value) {
            this.previewEnabled = value;
            return this;
        }

        /**
         * Preview range for the preview text. Defaults to a minimum string length of <i>20</i>
         * and a stop range of <i>160</i>.
         *
         * @param minStringLength Minimum length of the string of text on the left side of the search string
         *                        and right side of the search string.
         * @param stopRange The stop range of the preview text.
         * @return The builder instance with the value set.
         */
        @NonNull
        public final Builder setRange(int minStringLength, int stopRange) {
            // No validation is done; a stop range below the minimum length is passed to native
            // code as is.
            this.range = new Range(minStringLength, stopRange);
            return this;
        }

        /**
         * Constructs a new instance of {@link SearchOptions} using this builder.
         *
         * @return The new {@link SearchOptions}.
         */
        @NonNull
        public final SearchOptions build() {
            // The builder can be reused; each build makes an independent snapshot.
            return new SearchOptions(this);
        }

    }
}
