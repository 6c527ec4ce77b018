/*
 * Defines the events posted on the document event bus. Each type here extends DocumentEvent, which
 * extends PageEvents.PageEvent, so EventBus carries them next to page events and getEventsOfType
 * can filter them by class. Most are plain holders whose fields are set in the constructor; only
 * ShowPageEvent defines equality by value.
 */
package com.pspdfkit.events;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.actions.AnnotationAction;

public final class DocumentEvents {

    private DocumentEvents() {
        // No instances.
    }

    /**
     * Empty abstract type; subscribers can pass it as a filter class to receive only
     * document-level events.
     */
    public abstract static class DocumentEvent extends PageEvents.PageEvent {
    }

    public static class GenericEvent extends DocumentEvent {
    }

    public static class AnnotationEvent extends DocumentEvent {
        @NonNull
        public final AbstractAnnotation annotation;

        public AnnotationEvent(@NonNull AbstractAnnotation annotation) {
            this.annotation = annotation;
        }
    }

    public static class AnnotationActionEvent extends DocumentEvent {
        @NonNull
        public final AnnotationAction action;

        public AnnotationActionEvent(@NonNull AnnotationAction action) {
            this.action = action;
        }
    }

    public static class AnnotationSelectionEvent extends DocumentEvent {
        public final AbstractAnnotation annotation;
        public final boolean selected;
        public final boolean animated;

        /**
         * This form sets animated to false; use the three-argument constructor to request an
         * animated change.
         */
        public AnnotationSelectionEvent(AbstractAnnotation annotation, boolean selected) {
            this.annotation = annotation;
            this.selected = selected;
            animated = false;
        }

        public AnnotationSelectionEvent(AbstractAnnotation annotation, boolean selected, boolean animated) {
            this.annotation = annotation;
            this.selected = selected;
            this.animated = animated;
        }
    }

    /**
     * Carries a page index and a quickSnap flag; two instances are equal when both fields match,
     * so they can be compared by value.
     */
    public static class ShowPageEvent extends DocumentEvent {

        public final int pageIndex;

        public final boolean quickSnap;

        public ShowPageEvent(@IntRange(from = 0) final int pageIndex) {
            this.pageIndex = pageIndex;
            this.quickSnap = false;
        }

        public ShowPageEvent(final int pageIndex, final boolean quickSnap) {
            this.pageIndex = pageIndex;
            this.quickSnap = quickSnap;
        }

        /**
         * Uses getClass rather than instanceof, so a subclass instance never equals a plain
         * ShowPageEvent, even with the same fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ShowPageEvent that = (ShowPageEvent) o;

            return pageIndex == that.pageIndex && quickSnap == that.quickSnap;

        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual 31 multiplier: pageIndex 3 with quickSnap true
            // gives 31*3+1 = 94, and with false gives 93, which agrees with equals.
            int result = pageIndex;
            result = 31 * result + (quickSnap ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ShowPage{" +
                    "pageIndex=" + pageIndex +
                    ", quickSnap=" + quickSnap +
                    '}';
        }
    }

    public static class TextEvent extends DocumentEvent {
        public final String text;
        public TextEvent(@NonNull String text){
            this.text = text;
        }
    }

    public static class ScrollDirectionChangedEvent extends DocumentEvent {
        public static final int DIRECTION_VERTICAL = 0;
        public static final int DIRECTION_HORIZONTAL = 1;

        /**
         * Not final, unlike most event fields, so a subscriber can change it after the event is
         * posted. The constructor accepts any int and does not check it against the DIRECTION_
         * constants.
         */
        public int direction;

        public ScrollDirectionChangedEvent(int direction){
            this.direction = direction;
        }
    }

    public static class LayoutModeChangedEvent extends DocumentEvent {
        public static final int MODE_SINGLE_PAGE = 0;
        public static final int MODE_DOUBLE_PAGE = 1;
        public static final int MODE_CONTINUOUS = 2;

        /**
         * Also mutable, and it also accepts any int even though the MODE_ constants name the
         * intended values.
         */
        public int layoutMode;
        public LayoutModeChangedEvent(int mode) {
            this.layoutMode = mode;
        }
    }

}
