/*
 * Holds the base PageEvent type that the event bus is typed to, plus two events about the visible
 * page. PageChangedEvent compares by page index. PageScrolledEvent keeps identity equality and
 * also carries the document and the scroll offset.
 */
package com.pspdfkit.events;

import android.support.annotation.IntRange;

import com.pspdfkit.document.PdfDocument;

public final class PageEvents {

    private PageEvents() {
        // no instances
    }

    /**
     * Empty abstract root of every bus event, including those in DocumentEvents.
     */
    public abstract static class PageEvent {
    }


    /**
     * The currently visible page changed.
     */
    public static class PageChangedEvent extends PageEvent {

        /**
         * Current page index.
         */
        public final int pageIndex;

        public PageChangedEvent(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public String toString() {
            return "OnPageChanged{" +
                    "pageIndex=" + pageIndex +
                    '}';
        }

        /**
         * Equal only to another PageChangedEvent with the same index; the getClass check keeps
         * subclasses out.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PageChangedEvent that = (PageChangedEvent) o;

            return pageIndex == that.pageIndex;
        }

        @Override
        public int hashCode() {
            // The index itself serves as the hash, which is consistent with equals.
            return pageIndex;
        }
    }

    /**
     * The visible page is scrolled.
     */
    public static class PageScrolledEvent extends PageEvent {

        public final PdfDocument document;

        /**
         * Current page index that is visible on screen.
         */
        @IntRange(from = 0)
        public final int pageIndex;

        /**
         * Scroll offset of the visible page.
         */
        public final float scrollOffset;

        public PageScrolledEvent(PdfDocument document, @IntRange(from = 0) int pageIndex, float scrollOffset) {
            this.document = document;
            this.scrollOffset = scrollOffset;
            this.pageIndex = pageIndex;
        }
    }
}
