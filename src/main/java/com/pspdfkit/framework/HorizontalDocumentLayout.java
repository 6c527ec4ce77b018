/*
 * Lays pages out in one row from left to right, with gaps that do not scale with zoom, and centres
 * each page vertically within the tallest page's height. The constructor precomputes each page's
 * unzoomed left offset; getPageX scales it by the zoom and adds the scroll offset, so every
 * position follows from zoom, pageOffsets and the scroll fields. Drags and flings feed the shared
 * Scroller within the bounds from the scroll-limit methods. Pinches update zoom and content size
 * while holding the focus point still. Double taps switch between the default zoom and 2.5 times
 * it.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

public final class HorizontalDocumentLayout extends DocumentLayoutBase {
    /**
     * Unzoomed left edge of each page, including the gaps before it; one entry per page.
     */
    private int[] pageOffsets;
    /**
     * Pinch focus at scale begin, in page coordinates of the focused page.
     */
    private final PointF touchStart = new PointF();
    /**
     * Current pinch focus in page coordinates, refilled on each onScale.
     */
    private final PointF zoomFocus = new PointF();
    /**
     * Scratch page-to-view transform, refilled before each use.
     */
    private final Matrix matrix = new Matrix();

    public HorizontalDocumentLayout(DocumentView documentView, @NonNull int pageCount, int width, float minZoomLevel, float maxZoomLevel, int spaceBetweenPages, boolean alignFirstPageRight) {
        super(documentView, pageCount, width, minZoomLevel, maxZoomLevel, spaceBetweenPages, alignFirstPageRight);
        // Content height is the height of the tallest page.
        for (Size size : this.pageSizes) {
            if (!(size.height > contentHeight)) continue;
            this.contentHeight = (float)size.height * 1.0f;
        }
        this.contentWidth *= 1.0f;
        this.scrollY = (width - (int)this.contentHeight) / 2;
        int totalPages = this.document.getPageCount();
        // Each offset is the previous one plus the previous page's width and one gap: widths 600
        // and 500 with spacing 20 give 0, 620, 1140. Index 0 is written directly, so at least one
        // page is assumed.
        pageOffsets = new int[totalPages];
        pageOffsets[0] = 0;
        for (int pageIndex = 1; pageIndex < totalPages; ++pageIndex) {
            pageOffsets[pageIndex] = (int)((float)pageOffsets[pageIndex - 1] + this.pageSizes.get(pageIndex - 1).width + (float)spaceBetweenPages);
        }
        int lastPageIndex = totalPages - 1;
        // Total width ends at the last page's right edge: a 700-wide last page at offset 1140
        // gives 1840.
        this.baseContentWidth = this.contentWidth =
                ((float)(pageOffsets[lastPageIndex] + this.pageSizes.get(lastPageIndex).width)) * 1.0f;
        this.baseContentHeight = this.contentHeight;
    }

    @Override
    public final void moveToPage(@IntRange(from = 0L) int pageIndex, boolean smooth) {
        // Centres the page in the view. A page whose left edge is at 300 and whose width is 600,
        // in a 1000-wide view, gives a distance of -200 and a target of 100. Shifting by -100 puts
        // the page at 200 to 800.
        int pageToMiddleDistance = (this.getPageWidth(pageIndex) - documentView.getWidth()) / 2;
        int targetX = this.getPageX(pageIndex) + pageToMiddleDistance;
        this.scroller.forceFinished(true);
        // Only the horizontal offset moves; the scroll takes 200 ms when smooth, otherwise it has
        // zero length and the next computeScroll applies it.
        this.scroller.startScroll(this.scrollX, this.scrollY, - targetX, 0, smooth ? 200 : 0);
        ViewUtils.invalidateOnAnimation(documentView);
    }

    /**
     * Only page widths scale, not the gaps: page 2 at offset 1140 with spacing 20 and zoom 2 gives
     * (1140 - 40) * 2 + 40 = 2240, before the scroll offset is added.
     */
    @Override
    public final int getPageX(@IntRange(from = 0L) int pageIndex) {
        // Only the pages are scaled by the zoom, the spacing between them is not.
        return (int)((float)(this.pageOffsets[pageIndex] - pageIndex * this.pageSpacing) * this.zoom + (float)(pageIndex * this.pageSpacing)) + this.scrollX;
    }

    @Override
    public final int getPageY(@IntRange(from = 0L) int pageIndex) {
        float pageHeight = (float)this.pageSizes.get(pageIndex).height * this.zoom;
        // Pages shorter than the content height are centred in it; the max with 0 keeps a taller
        // page at the top.
        float verticalOffset = Math.max((this.contentHeight - pageHeight) / 2.0f, 0.0f);
        return (int)verticalOffset + this.scrollY;
    }

    @Override
    public final int getScrollLimitX() {
        // Content wider than the view can scroll to viewWidth - contentWidth. Narrower content
        // gets the same centring offset here and in getMaxScrollX, so it cannot move sideways.
        return (int)(this.contentWidth > (float)this.viewWidth ? (float)this.viewWidth - this.contentWidth : ((float)this.viewWidth - this.contentWidth) / 2.0f);
    }

    @Override
    public final int getMaxScrollX() {
        return (int)(this.contentWidth > (float)this.viewWidth ? 0.0f : ((float)this.viewWidth - this.contentWidth) / 2.0f);
    }

    @Override
    public final int getScrollLimitY() {
        // Content taller than the view ranges from viewHeight - contentHeight to 0; shorter
        // content ranges from 0 to the free space.
        return Math.min(0, this.viewHeight - (int)this.contentHeight);
    }

    @Override
    public final int getMaxScrollY() {
        return Math.max(0, this.viewHeight - (int)this.contentHeight);
    }

    @Override
    public final int getPageIndexAt(int pageX, int pageY) {
        // A first page starting at or right of the view's left edge wins outright, as does a last
        // page that ends inside the view.
        if (this.getPageX(0) >= 0) {
            return 0;
        }
        int end = this.getPageX(this.pageOffsets.length - 1) + this.getPageWidth(this.pageOffsets.length - 1);
        if (end <= this.viewWidth) {
            return this.pageOffsets.length - 1;
        }
        // The argument is measured from the view centre, so adding viewWidth / 2 makes it a view
        // x; a gap between pages counts toward the page on its left.
        pageX = pageX + this.viewWidth / 2;
        if (pageX < this.getPageX(0)) {
            return 0;
        }
        int length = this.pageOffsets.length;
        int idx = 0;
        while (idx < length - 1) {
            if (this.getPageX(idx) <= pageX && pageX < this.getPageX(idx + 1)) {
                return idx;
            }
            ++idx;
        }
        return this.pageOffsets.length - 1;
    }

    @Override
    public final boolean onScroll(int distanceX, int distanceY) {
        this.scroller.forceFinished(true);
        // When content fits the view height, diagonal drags lose their vertical part so the row
        // does not drift.
        if (distanceX != 0 && distanceY != 0 && (float)this.viewHeight >= this.contentHeight) {
            distanceY = 0;
        }
        // Distances are negated because moving content left lowers the offset; zero duration
        // applies the move on the next computeScroll.
        this.scroller.startScroll(this.scrollX, this.scrollY, - distanceX, - distanceY, 0);
        ViewUtils.invalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        int finalVerticalPadding;
        int finalHorizontalPadding;
        // A fling during a pinch is ignored.
        if (this.pointerDown) {
            return false;
        }
        this.scroller.forceFinished(true);
        // Velocity is halved, and the fling may overshoot the limits by 200 px, which
        // computeScroll clamps back unless a gesture is in progress. When content fits vertically
        // both vertical bounds are the current offset, so only horizontal motion remains.
        if ((float)this.viewHeight > this.contentHeight) {
            if (velocityX != 0 && velocityY != 0) {
                velocityY = 0;
            }
            finalHorizontalPadding = 200;
            this.scroller.fling(this.scrollX, this.scrollY, - velocityX / 2, - velocityY / 2, this.getScrollLimitX() - finalHorizontalPadding, this.getMaxScrollX() + finalHorizontalPadding, this.scrollY, this.scrollY);
        } else {
            finalHorizontalPadding = 200;
            finalVerticalPadding = 200;
            this.scroller.fling(this.scrollX, this.scrollY, - velocityX / 2, - velocityY / 2, this.getScrollLimitX() - finalHorizontalPadding, this.getMaxScrollX() + finalHorizontalPadding, this.getScrollLimitY() - finalVerticalPadding, this.getMaxScrollY() + finalVerticalPadding);
        }
        ViewUtils.invalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public final boolean onDoubleTap(int pageX, int pageY) {
        if (super.onDoubleTap(pageX, pageY)) {
            return true;
        }
        // When zoomed, animate back to the default zoom; computeFocus gets the content's vertical
        // span at default zoom and its current span.
        if (this.zoom != this.defaultZoom) {
            int targetContentHeight = (int)(this.contentHeight / this.zoom);
            int targetMinScrollY = (this.viewHeight - targetContentHeight) / 2;
            int targetMaxScrollY = targetMinScrollY + targetContentHeight;
            int actualMinScrollY = this.scrollY;
            int actualMaxScrollY = this.scrollY + (int)this.contentHeight;
            int dstY = LayoutGestureHandler.computeFocus(targetMinScrollY, targetMaxScrollY, actualMinScrollY, actualMaxScrollY);
            this.gestureHandler.animateZoom(pageX, dstY, this.zoom, this.defaultZoom);
        } else {
            // At default zoom, zoom to 2.5 times. With scrollY 100, topBound is 100 * 2.5 / 1.5 =
            // 166, so on an 800-high view the tap y is clamped to 166..634. If the bounds cross,
            // the view centre is used.
            float targetZoom = this.zoom * 2.5f;
            int topBound = (int)((float)this.scrollY * (targetZoom / (targetZoom - 1.0f)));
            int bottomBound = this.viewHeight - topBound;
            int destinationY = topBound >= bottomBound ? this.viewHeight / 2 : MathUtils.clamp(pageY, topBound, bottomBound);
            this.gestureHandler.animateZoom(pageX, destinationY, this.zoom, targetZoom);
        }
        // The tap is always consumed.
        return true;
    }

    @Override
    public final boolean onScaleBegin(float scaleFactor, float focusX, float focusY) {
        this.pointerDown = true;
        this.interacting = true;
        this.touchX = focusX;
        this.touchY = focusY;
        // The focus x is shifted by -viewWidth / 2 because getPageIndexAt adds it back; the start
        // point is then stored in that page's coordinates.
        this.focusedPage = this.getPageIndexAt(- this.viewWidth / 2 + (int)this.touchX, 0);
        this.touchStart.set(this.touchX, this.touchY);
        this.documentView.getPageToViewTransformation(this.focusedPage, this.matrix);
        MatrixUtils.inverseTransformPoint(this.touchStart, this.matrix);
        return true;
    }

    @Override
    public final boolean onScale(float scaleFactor, float focusX, float focusY) {
        this.interacting = true;
        // Zoom is clamped to the min and max; if it stays unchanged, nothing moves.
        float targetZoom = this.zoom * scaleFactor;
        targetZoom = MathUtils.clamp(targetZoom, this.minZoom, this.maxZoom);
        if (targetZoom == this.zoom) {
            return true;
        }
        float scale = targetZoom / this.zoom;
        this.zoom = targetZoom;
        // Only page widths scale and the gaps stay fixed: 3 pages, spacing 20 and width 1240 at
        // scale 2 become 1200 * 2 + 40 = 2440.
        this.contentWidth = (this.contentWidth - (float)(documentView.getPageCount() - 1) * this.pageSpacing) * scale + (float)(documentView.getPageCount() - 1) * this.pageSpacing;
        this.contentHeight *= scale;
        this.zoomFocus.set(focusX, focusY);
        // The transform is read after zoom changes. The page-space distance from the start point
        // to the mapped focus, scaled back to view length, becomes the scroll correction.
        this.documentView.getPageToViewTransformation(this.focusedPage, this.matrix);
        MatrixUtils.inverseTransformPoint(this.zoomFocus, this.matrix);
        // Keep the page point under the initial focus under the current focus.
        int deltaX = (int) MatrixUtils.scaleLength(this.zoomFocus.x - this.touchStart.x, this.matrix);
        int deltaY = (int) - MatrixUtils.scaleLength(this.zoomFocus.y - this.touchStart.y, this.matrix);
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.scrollX, this.scrollY, deltaX, deltaY, 0);
        // Each child is remeasured at exact size and laid out at the new zoom; onZoomChanged gets
        // false while the gesture runs.
        int idx = 0;
        int count = this.documentView.getChildCount();
        while (idx < count) {
            PageLayout p = this.documentView.getChildPageLayout(idx);
            this.measurePage(p, 1073741824, 1073741824);
            this.layoutPage(p);
            p.onZoomChanged(false);
            ViewUtils.invalidateOnAnimation(p);
            ++idx;
        }
        return true;
    }

    @Override
    public final void centerVertically(boolean smooth) {
        int dstY;
        // Only content no taller than the view is centred, and only when it is not already at the
        // centred offset.
        if (this.contentHeight <= (float)this.viewHeight && (dstY = (this.viewHeight - (int)this.contentHeight) / 2) != this.scrollY) {
            this.scroller.forceFinished(true);
            this.scroller.startScroll(this.scrollX, this.scrollY, 0, dstY - this.scrollY, smooth ? 200 : 0);
            ViewUtils.invalidateOnAnimation(documentView);
        }
    }

    @Override
    @NonNull
    public final RectF clampToContent(@NonNull RectF viewRegion) {
        RectF validatedRegion = new RectF(viewRegion);
        // Vertical clamping uses the current page's height; horizontal clamping uses the full
        // content width.
        int pageHeight = this.getPageHeight(this.getCurrentPage());
        float deltaX;
        float deltaY;
        // A region taller than the page is shifted so the page sits in its middle: top 100, height
        // 1000 and page 800 give deltaY -200, so the region spans -100 to 900.
        if ((float)pageHeight < validatedRegion.height()) {
            deltaY = - (validatedRegion.top + (int)((validatedRegion.height() - (float)pageHeight) / 2.0f));
        } else {
            // Otherwise the region is pushed inside 0..pageHeight: top 50, bottom 850 and page 800
            // give deltaY -50.
            deltaY = - Math.min(validatedRegion.top, Math.max(validatedRegion.bottom - (float)pageHeight, 0.0f));
        }
        // A region past the right edge is pulled left; otherwise a negative left edge is pushed to
        // 0.
        if (this.contentWidth < validatedRegion.right) {
            deltaX = this.contentWidth - validatedRegion.right;
        } else {
            deltaX = - Math.min(validatedRegion.left, 0.0f);
        }
        validatedRegion.top += deltaY;
        validatedRegion.bottom += deltaY;
        validatedRegion.left += deltaX;
        validatedRegion.right += deltaX;
        // A new rectangle is returned and the argument is left unchanged.
        return validatedRegion;
    }
}
