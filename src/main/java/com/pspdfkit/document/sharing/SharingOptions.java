package com.pspdfkit.document.sharing;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.ProcessorConfiguration;
import com.pspdfkit.document.processor.ProcessorConfiguration.ProcessorOptionsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines different options used for sharing e.g. which processor type should be used, which page ranges should be included.
 */

public class SharingOptions {
    @NonNull private final ProcessorOptionsBuilder processorType;
    @NonNull private final String suffix;
    @NonNull private final List<Range> pageRanges;

    /**
     * Defines the sharing options using the given processor type, including all pages.
     *
     * @param processorType Defines what kind of document should be generated.
     */
    public SharingOptions(@NonNull final ProcessorOptionsBuilder processorType) {
        // A single range starting at page 0 with the largest int length, so no page of any
        // document is excluded.
        this(processorType, Collections.singletonList(new Range(0, Integer.MAX_VALUE)), "");
    }

    /**
     * Defines the sharing options using the given options.
     *
     * @param processorType Defines what kind of document should be generated.
     * @param pageRanges Defines which pages should be included.
     */
    public SharingOptions(@NonNull final ProcessorOptionsBuilder processorType,
                          @NonNull final List<Range> pageRanges) {
        this(processorType, pageRanges, "");
    }

    /**
     * Defines the sharing options that keep the document and include all pages.
     *
     * @param suffix Defines the suffix which will be appended to the file name.
     */
    public SharingOptions(@NonNull final String suffix) {
        this(ProcessorOptionsBuilder.KEEP, Collections.singletonList(new Range(0, Integer.MAX_VALUE)), suffix);
    }

    /**
     * Defines the sharing options using the given options.
     *
     * @param processorType Defines what kind of document should be generated.
     * @param pageRanges Defines which pages should be included.
     * @param suffix Defines the suffix which will be appended to the file name.
     */
    public SharingOptions(@NonNull final ProcessorOptionsBuilder processorType,
                          @NonNull final List<Range> pageRanges,
                          @NonNull final String suffix) {
        this.processorType = processorType;
        // The caller's list is kept, not copied, so sorting in getExcludedPages reorders it.
        this.pageRanges = pageRanges;
        // Trimmed, so a whitespace-only suffix becomes empty and shareDocument falls back to the
        // document title.
        this.suffix = suffix.trim();
    }

    /**
     * Creates new copy of sharing options.
     *
     * @param sharingOptions options that should be copied.
     */
    public SharingOptions(@NonNull final SharingOptions sharingOptions) {
        this.processorType = sharingOptions.processorType;
        this.suffix = sharingOptions.suffix;
        // The copy gets its own list, so sorting its ranges does not touch the original.
        this.pageRanges = new ArrayList<>(sharingOptions.pageRanges);
    }

    @NonNull
    public ProcessorOptionsBuilder getProcessorType() {
        return processorType;
    }

    @NonNull
    public String getSuffix() {
        return suffix;
    }

    /**
     * @param pageCount Total number of pages in the document.
     * @return Set containing 0-based indexes of pages which should not be included in the document.
     * If returned set is empty, then all pages should be shared.
     */
    @NonNull
    public Set<Integer> getExcludedPages(@IntRange(from = 0) final int pageCount) {
        final Set<Integer> excludedPages = new HashSet<>();

        // Sort pages from the lowest starting page.
        if (pageRanges.size() > 1) {
            // A single range needs no ordering, so the list is sorted in place only when it has
            // more than one range.
            Collections.sort(pageRanges);
        }

        // Walks the pages once while moving rangePosition forward through the sorted ranges. Range
        // ends are exclusive, as in isInRange. Example: ranges covering pages 0-2 and page 4,
        // pageCount 6, exclude {3, 5}.
        for (int pageNumber = 0, rangePosition = 0; pageNumber < pageCount; pageNumber++) {
            if (rangePosition >= pageRanges.size()) {
                // All pages after last range should be excluded.
                excludedPages.add(pageNumber);
                continue;
            }

            if (pageNumber < pageRanges.get(rangePosition).getStartPosition()) {
                // Pages between ranges should be excluded.
                excludedPages.add(pageNumber);
                continue;
            }

            if (isInRange(pageNumber, pageRanges.get(rangePosition))) {
                // Included.
                continue;
            }

            // Skips every range that ends at or before this page, so overlapping and adjacent
            // ranges are handled.
            while (rangePosition < pageRanges.size() && pageNumber >= pageRanges.get(rangePosition).getEndPosition()) {
                rangePosition++;
            }

            if (rangePosition < pageRanges.size() && isInRange(pageNumber, pageRanges.get(rangePosition))) {
                continue;
            }

            excludedPages.add(pageNumber);
        }
        return excludedPages;
    }

    /**
     * Parses given string, which should contain page ranges separated by comma.
     *
     * Example of ranges string: 1-3, 5, 10-15
     *
     * @param ranges The string that should be used to extract page ranges.
     * @param pageCount The number of pages in the document.
     * @return List of page ranges, an empty list is returned if the string contains an invalid range.
     */
    @NonNull
    public static List<Range> parsePageRanges(
            @NonNull final String ranges,
            @IntRange(from = 0) final int pageCount) {
        final List<Range> rangeList = new ArrayList<>();
        // Whitespace is removed first, so "1 - 3" parses like "1-3". Empty input yields one empty
        // entry, which parses as 0 and makes the result empty.
        final String[] rangeStrings = ranges.replaceAll("\\s", "").split(",");

        for (String rangeString : rangeStrings) {
            // "3-" splits to just "3" and is read as a single page. Entries with more than one
            // dash match neither branch and are skipped.
            final String[] page = rangeString.split("-");
            if (page.length == 2) {
                // Parse a string such as "1-3" or "15-17" which is a range of pages.
                final int start = parseIntOrZero(page[0]);
                final int end = parseIntOrZero(page[1]);

                // Input is 1-based and inclusive. Any bad entry empties the whole result rather
                // than dropping only that entry.
                if (start <= 0 || start > end || end > pageCount) {
                    rangeList.clear();
                    break;
                }

                // Converted to a 0-based start and a page count: "1-3" becomes Range(0, 3) and "5"
                // becomes Range(4, 1).
                rangeList.add(new Range(start - 1, end - start + 1));
            } else if (page.length == 1) {
                final int number = parseIntOrZero(page[0]);

                if (number <= 0 || number > pageCount) {
                    rangeList.clear();
                    break;
                }

                rangeList.add(new Range(number - 1, 1));
            }
        }

        Collections.sort(rangeList);

        return rangeList;
    }

    /**
     * Create a processor configuration if required.
     *
     * @param document Document for which the configuration should be created.
     * @return The configuration which is compatible with sharing options.
     */
    @Nullable
    public ProcessorConfiguration createProcessor(@NonNull final PdfDocument document) {
        // Null means the document can be saved as-is; otherwise the configuration removes the
        // excluded pages.
        Set<Integer> pagesToRemove = getExcludedPages(document.getPageCount());

        // If no pages are excluded and the document is kept as is, no processing is needed.
        if (pagesToRemove.isEmpty() && getProcessorType() == ProcessorOptionsBuilder.KEEP) {
            return null;
        }

        // Configure the processor with the processor type and the pages to remove.
        final ProcessorConfiguration processorConfig = new ProcessorConfiguration(document).setProcessorType(getProcessorType());
        processorConfig.removePages(pagesToRemove);
        return processorConfig;
    }

    private static boolean isInRange(@IntRange(from = 0) final int page, @NonNull Range range) {
        return range.getStartPosition() <= page && page < range.getEndPosition();
    }

    private static int parseIntOrZero(String input) {
        try {
            // Unparseable text becomes 0, which the callers' "<= 0" checks reject as invalid.
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SharingOptions that = (SharingOptions) o;
        return processorType == that.processorType && suffix.equals(that.suffix) && pageRanges.equals(that.pageRanges);
    }

    @Override
    public int hashCode() {
        int result = processorType.hashCode();
        result = 31 * result + suffix.hashCode();
        result = 31 * result + pageRanges.hashCode();
        return result;
    }

}
