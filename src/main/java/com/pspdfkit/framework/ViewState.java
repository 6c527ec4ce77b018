package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * The saved state of a document view.
 */
public final class ViewState {

    /**
     * What the view showed: the visible rect of a page, in page coordinates, at a zoom.
     */
    public static final class Viewport {
        /**
         * The rect is stored as passed, without a copy, so it is shared with whoever passed it.
         */
        @NonNull public final RectF visibleRect;
        public final int pageIndex;
        public final float zoom;

        public Viewport(@NonNull RectF visibleRect, int pageIndex, float zoom) {
            this.visibleRect = visibleRect;
            this.pageIndex = pageIndex;
            this.zoom = zoom;
        }
    }

    /**
     * Only a holder for Viewport; it is never instantiated.
     */
    private ViewState() {
    }
}
