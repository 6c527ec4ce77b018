/*
 * Shared zoom and scroll logic for a paged document view. Page sizes are the stored unzoomed sizes
 * times one zoom value, and page origins include the scrollX/scrollY offsets. Subclasses such as
 * HorizontalDocumentLayout supply page origins, scroll limits and gesture responses. Every scroll,
 * fling and page move is started on one Scroller, and computeScroll reads each step back, clamps
 * it, updates the current page and lays out every child page. Zoom requests given as page
 * rectangles, page points, screen rectangles or saved viewports are turned into view-space
 * rectangles and passed to the gesture handler to animate.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

public abstract class DocumentLayoutBase extends DocumentLayoutManager {
    /**
     * Every scroll, fling and page move starts on this scroller, and computeScroll copies its
     * offsets into scrollX/scrollY.
     */
    protected Scroller scroller;
    protected LayoutGestureHandler gestureHandler;
    /**
     * One scale for every page; 1.0 draws pages at their stored size.
     */
    protected float zoom = 1.0f;
    /**
     * Content size at the current zoom; the base fields keep the unzoomed size so onScaleEnd can
     * restore it when it snaps to the default zoom.
     */
    protected float contentWidth;
    protected float contentHeight;
    protected float baseContentWidth;
    protected float baseContentHeight;
    /**
     * computeScroll updates this and calls notifyPageChanged when the page under the view changes.
     */
    protected int currentPage = 0;
    /**
     * Page under the pinch focus, chosen when a scale gesture begins and used to map focus points
     * during it.
     */
    protected int focusedPage = 0;
    /**
     * Added to every page origin; these go negative as content moves left or up, which is why the
     * public offsets negate them.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * Pinch focus saved at scale begin; onScaleEnd replays a double tap here after a pinch ends
     * below the default zoom.
     */
    protected float touchX;
    protected float touchY;
    /**
     * While set, computeScroll may leave offsets outside the scroll limits.
     */
    protected boolean interacting = false;
    protected boolean animating = false;
    /**
     * Set when a scale gesture starts; onFling ignores flings while it is set.
     */
    protected boolean pointerDown;

    public DocumentLayoutBase(DocumentView documentView, @NonNull int pageCount, int width, float minZoomLevel, float maxZoomLevel, int spaceBetweenPages, boolean alignFirstPageRight) {
        super(documentView, pageCount, width, minZoomLevel, maxZoomLevel, spaceBetweenPages, alignFirstPageRight);
        gestureHandler = new LayoutGestureHandler(documentView, this);
        scroller = new Scroller(documentView.getContext(), new LinearInterpolator());
        zoom = 1.0f;
        if (currentPage == -1) {
            currentPage = 0;
        }
    }

    @Override
    public final void measurePage(@NonNull PageLayout page, int widthMode, int heightMode) {
        // Both sizes are the stored page size times zoom, so each page is measured at its zoomed
        // size with the modes the caller passes.
        int index = page.getState().pageIndex;
        int availableWidth = getPageWidth(index);
        int availableHeight = getPageHeight(index);
        page.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, widthMode), View.MeasureSpec.makeMeasureSpec(availableHeight, heightMode));
    }

    @Override
    public final void layoutPage(@NonNull PageLayout page) {
        // The origin already contains the scroll offsets, so laying pages out again is how
        // scrolling moves them.
        int index = page.getState().pageIndex;
        int left = getPageX(index);
        int top = getPageY(index);
        int availableWidth = getPageWidth(index);
        int availableHeight = getPageHeight(index);
        page.layout(left, top, left + availableWidth, top + availableHeight);
    }

    public final int getPageWidth(@IntRange(from = 0L) int pageIndex) {
        // Truncates the zoomed width: a 612-wide page at zoom 1.5 gives 918, at 1.25 gives 765.
        return (int)((float)this.pageSizes.get((int)pageIndex).width * this.zoom);
    }

    @Override
    public final int getPageHeight(@IntRange(from = 0L) int pageIndex) {
        return (int)((float)this.pageSizes.get((int)pageIndex).height * this.zoom);
    }

    @Override
    public final int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Lowest allowed offset per axis; computeScroll clamps between these and
     * getMaxScrollX/getMaxScrollY.
     */
    protected abstract int getScrollLimitX();

    protected abstract int getScrollLimitY();

    @Override
    public final int getHorizontalScrollOffset() {
        return - this.scrollX;
    }

    @Override
    public final int getVerticalScrollOffset() {
        return - this.scrollY;
    }

    @Override
    public final int getHorizontalScrollRange() {
        // When content is wider than the view the limit is viewWidth - contentWidth, so the range
        // equals the content width: view 1000, content 3000 gives limit -2000 and range 3000.
        return - this.getScrollLimitX() + this.viewWidth;
    }

    @Override
    public final int getVerticalScrollRange() {
        return - this.getScrollLimitY() + this.viewHeight;
    }

    @Override
    public final Size getPageSize(@IntRange(from = 0L) int pageIndex) {
        return this.pageSizes.get((int)pageIndex);
    }

    @Override
    public final float getZoomScale(@IntRange(from = 0L) int pageIndex) {
        return this.zoom;
    }

    @Override
    public final boolean onDown() {
        // A new touch stops any fling or scroll at once, so the content stays where the finger
        // landed.
        this.pointerDown = false;
        this.animating = false;
        this.scroller.forceFinished(true);
        return true;
    }

    @Override
    public final void onUp(boolean cancelled) {
        // Only a cancelled gesture clears the flags; a normal lift leaves them as they are.
        if (cancelled) {
            this.interacting = false;
            this.animating = false;
        }
    }

    @Override
    public boolean onDoubleTap(int touchX, int touchY) {
        // Offsets are measured from the view centre; HorizontalDocumentLayout.getPageIndexAt adds
        // viewWidth / 2 back.
        int widthOffset = touchX - this.viewWidth / 2;
        int heightOffset = touchY - this.viewHeight / 2;
        PageLayout v = documentView.getPageLayoutForPage(this.getPageIndexAt(widthOffset, heightOffset));
        if (v != null) {
            int pageIndex = v.getState().pageIndex;
            // Region zoom applies only at the default zoom; otherwise false is returned so a
            // subclass can handle the tap.
            if (this.zoom == defaultZoom) {
                // Converts the tap into page-local coordinates by adding the view's scroll and
                // removing the page origin.
                int currentX = touchX + documentView.getScrollX() - this.getPageX(pageIndex);
                int currentY = touchY + documentView.getScrollY() - this.getPageY(pageIndex);
                RectF clicked = v.getZoomRegionAt(currentX, currentY);
                if (clicked != null) {
                    this.zoomToRegion(clicked, pageIndex);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean computeScroll() {
        documentView.prepareScroll();
        if (this.scroller.computeScrollOffset()) {
            // Offsets stay unclamped only while a gesture runs and either the zoom is below
            // default or no animation runs, which lets a pinch push content past its limits.
            if (this.interacting && (this.zoom < this.defaultZoom || !this.animating)) {
                this.scrollX = this.scroller.getCurrX();
                this.scrollY = this.scroller.getCurrY();
            } else {
                this.scrollX = MathUtils.clamp(this.scroller.getCurrX(), this.getScrollLimitX(), this.getMaxScrollX());
                this.scrollY = MathUtils.clamp(this.scroller.getCurrY(), this.getScrollLimitY(), this.getMaxScrollY());
            }
            // In the horizontal layout, index (0, 0) is mostly the page under the view centre.
            // Page changes are reported only at or above the default zoom.
            int leftPageIndex = this.getPageIndexAt(0, 0);
            if (leftPageIndex != this.currentPage && this.zoom >= this.defaultZoom) {
                documentView.notifyPageChanged(leftPageIndex);
                this.currentPage = this.getPageIndexAt(0, 0);
            }
            // Every child is laid out again on each step so page views follow the new offsets.
            int count = documentView.getChildCount();
            for (int idx = 0; idx < count; ++idx) {
                PageLayout view = documentView.getChildPageLayout(idx);
                this.layoutPage(view);
            }
            // True while the scroller still produces offsets, false once it has finished.
            return true;
        }
        return false;
    }

    @Override
    public final void scrollToPage(@IntRange(from = 0L) int pageIndex) {
        // Moves of more than two pages are instant: from page 3, pages 1 to 5 scroll smoothly and
        // page 6 jumps.
        this.moveToPage(pageIndex, Math.abs(pageIndex - this.currentPage) <= 2);
    }

    @Override
    public final void onScaleEnd(float zoom) {
        // Snap to the default zoom when close enough to it.
        if (Math.abs(this.zoom - this.defaultZoom) < 0.1) {
            // With a default of 1.0, a pinch ending at 1.07 or 0.95 snaps to 1.0 and resets the
            // content size to its unzoomed value.
            this.zoom = defaultZoom;
            this.contentWidth = this.baseContentWidth;
            this.contentHeight = this.baseContentHeight;
        }
        // 1073741824 equals View.MeasureSpec.EXACTLY, so children are remeasured at exactly their
        // final zoomed size; onZoomChanged gets true here and false during onScale.
        int count = documentView.getChildCount();
        for (int idx = 0; idx < count; ++idx) {
            PageLayout v = documentView.getChildPageLayout(idx);
            this.measurePage(v, 1073741824, 1073741824);
            this.layoutPage(v);
            v.onZoomChanged(true);
            ViewUtils.invalidateOnAnimation(v);
        }
        // Below the default zoom a double tap is replayed at the saved focus after 50 ms, which in
        // the horizontal layout animates back to the default zoom; interacting stays true so
        // offsets are not clamped meanwhile.
        if (this.zoom < defaultZoom) {
            documentView.postDelayed(new Runnable(){

                @Override
                public void run() {
                    DocumentLayoutBase.this.onDoubleTap((int)DocumentLayoutBase.this.touchX, (int)DocumentLayoutBase.this.touchY);
                }
            }, 50L);
            this.interacting = true;
        } else if (!this.animating) {
            this.interacting = false;
        }
    }

    @Override
    public final boolean isAnimating() {
        return this.animating;
    }

    @Override
    public final void scrollToPosition(int offsetX, int offsetY, int duration) {
        // Scroller takes distances, not targets, so the offsets move by viewWidth / 2 - offsetX
        // and viewHeight / 2 - offsetY from where they are.
        this.scroller.startScroll(this.scrollX, this.scrollY, - offsetX + this.viewWidth / 2, - offsetY + this.viewHeight / 2, duration);
        ViewCompat.postInvalidateOnAnimation(documentView);
    }

    @Override
    public final void zoomBy(final int pageX, final int pageY, @IntRange(from = 0L) final int pageIndex, float zoomLevel, final long duration) {
        // The factor is relative: zoom 1.5 with zoomLevel 2 targets 3.0.
        this.zoomTo(pageX, pageY, pageIndex, this.zoom * zoomLevel, duration);
    }

    @Override
    protected final void animateZoomTo(final int pageX, final int pageY, @IntRange(from = 0L) final int pageIndex, final float destinationZoom, final long duration, long delay) {
        long postDelay = 0L;
        // A different page is first shown without animation, and the zoom waits for delay so the
        // page transform is read after the move.
        if (pageIndex != this.currentPage) {
            this.moveToPage(pageIndex, false);
            postDelay = delay;
        }
        documentView.postDelayed(new Runnable(){

            @Override
            public void run() {
                PointF destinationPoint = new PointF((float) pageX, (float) pageY);
                MatrixUtils.transformPoint(destinationPoint, DocumentLayoutBase.this.getPageToViewTransformation(pageIndex, null));
                // The region shrinks by the zoom ratio: a 1000 x 800 view going from zoom 1 to 2
                // gives a 500 x 400 region centred on the point.
                float targetImageZoom = destinationZoom / DocumentLayoutBase.this.zoom;
                int targetWidth = (int)((float)DocumentLayoutBase.this.viewWidth / targetImageZoom);
                int targetHeight = (int)((float)DocumentLayoutBase.this.viewHeight / targetImageZoom);
                RectF pageRegion = new RectF(destinationPoint.x - (float) (targetWidth / 2), destinationPoint.y - (float) (targetHeight / 2), destinationPoint.x + (float) (targetWidth / 2), destinationPoint.y + (float) (targetHeight / 2));
                DocumentLayoutBase.this.zoomToViewRect(pageRegion, pageIndex, duration);
            }
        }, postDelay);
    }

    @Override
    public final void zoomToRect(@NonNull final RectF pageRegion, @IntRange(from = 0L) final int pageIndex, final long duration) {
        long delay = 0;
        if (pageIndex != this.currentPage) {
            // Switching pages waits a fixed 500 ms before zooming.
            int offset = 500;
            this.moveToPage(pageIndex, false);
            delay = offset;
        }
        documentView.postDelayed(new Runnable(){

            @Override
            public void run() {
                RectF viewRegion = new RectF();
                // The page rectangle is mapped to view space with the page-to-view transform once
                // the page is in place.
                MatrixUtils.transformRectTo(pageRegion, viewRegion, DocumentLayoutBase.this.getPageToViewTransformation(pageIndex, null));
                DocumentLayoutBase.this.zoomToViewRect(viewRegion, pageIndex, duration);
            }
        }, delay);
    }

    @Override
    protected final void zoomToViewRect(@NonNull RectF viewRegion, @IntRange(from = 0L) int pageIndex, long duration) {
        // A zero-width region gives no zoom target, so the call returns without animating.
        if (viewRegion.width() == 0.0f) {
            return;
        }
        int scrollPaddingTop = 0;
        int scrollPaddingRight = 0;
        int pageX = this.getPageX(pageIndex);
        int pageY = this.getPageY(pageIndex);
        RectF viewport = new RectF(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight);
        // This shifts the caller's rectangle in place by the page origin; pageRegion below is the
        // same object.
        viewRegion.left += (float)pageX;
        viewRegion.right += (float)pageX;
        viewRegion.top += (float)pageY;
        viewRegion.bottom += (float)pageY;
        RectF pageRegion = viewRegion;
        // The clamping rectangle starts at the page origin or 0, whichever is smaller, and its
        // right and bottom are the larger of page size and view size.
        pageX = Math.min(this.getPageX(pageIndex), scrollPaddingTop);
        pageY = Math.min(this.getPageY(pageIndex), scrollPaddingRight);
        int pageWidth = Math.max(this.getPageWidth(pageIndex), this.viewWidth);
        int pageHeight = Math.max(this.getPageHeight(pageIndex), this.viewHeight);
        RectUtils.constrainTo(pageRegion, new RectF(pageX, pageY, pageWidth, pageHeight));
        // Animates from the full viewport to the region, starting at the current zoom.
        this.gestureHandler.animateToRect(viewport, viewRegion, this.zoom, duration);
    }

    @Override
    protected final void zoomToScreenRect(@NonNull RectF viewRegion) {
        if (viewRegion.width() == 0.0f) {
            return;
        }
        // Shifts the argument in place by the scroll offsets and animates with zero duration.
        int horizontalOffset = this.scrollX;
        int verticalOffset = this.scrollY;
        RectF viewport = new RectF(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight);
        viewRegion.left += (float)horizontalOffset;
        viewRegion.right += (float)horizontalOffset;
        viewRegion.top += (float)verticalOffset;
        viewRegion.bottom += (float)verticalOffset;
        this.gestureHandler.animateToRect(viewport, viewRegion, this.zoom, 0);
    }

    @Override
    protected final void zoomToRegion(@NonNull RectF viewPortSize, @IntRange(from = 0L) int pageIndex) {
        // This zoom makes the region fill the view width: zoom 1, view 1000 and a region 250 wide
        // give 4.
        float targetZoomLevel = this.zoom * (float)this.viewWidth / viewPortSize.width();

        // Region edges go to view coordinates by adding the page origin and removing the view's
        // scroll; computeFocus gets them together with the view's span on each axis.
        int startX = (int)viewPortSize.left + this.getPageX(pageIndex) - documentView.getScrollX();
        int endX = (int)viewPortSize.right + this.getPageX(pageIndex) - documentView.getScrollX();
        int destinationX = LayoutGestureHandler.computeFocus(startX, endX, 0, this.viewWidth);

        int startY = (int)viewPortSize.top + this.getPageY(pageIndex) - documentView.getScrollY();
        int endY = (int)viewPortSize.bottom + this.getPageY(pageIndex) - documentView.getScrollY();
        int destinationY = LayoutGestureHandler.computeFocus(startY, endY, 0, this.viewHeight);

        this.gestureHandler.animateZoom(destinationX, destinationY, this.zoom, targetZoomLevel);
    }

    @Override
    public final boolean isInteracting() {
        return this.interacting;
    }

    @Override
    public final void finishScroll() {
        // Ending a scroll asks the subclass to recentre the content vertically with animation.
        this.centerVertically(true);
    }

    @Override
    @NonNull
    public final RectF getVisibleRect() {
        RectF rect = new RectF();
        // Visible area in content coordinates: the view's own scroll minus the layout offset,
        // sized to the view.
        rect.left = documentView.getScrollX() - this.scrollX;
        rect.top = documentView.getScrollY() - this.scrollY;
        rect.right = rect.left + (float)this.viewWidth;
        rect.bottom = rect.top + (float)this.viewHeight;
        return rect;
    }

    @Override
    public final void restoreViewport(@NonNull ViewState.Viewport animation) {
        // The saved centre is mapped from page to view space. The target size is the view size
        // divided by the saved zoom (zoom 2 on 1000 x 800 gives 500 x 400), clamped to content and
        // applied at once.
        PointF center = RectUtils.getCenter(animation.visibleRect);
        MatrixUtils.transformPoint(center, this.getPageToViewTransformation(animation.pageIndex, null));
        int width = (int)((float)this.viewWidth / animation.zoom);
        int height = (int)((float)this.viewHeight / animation.zoom);
        RectF targetRect = new RectF((float)center.x - (float)(width / 2), (float)center.y - (float)(height / 2), (float)center.x + (float)(width / 2), (float)center.y + (float)(height / 2));
        this.zoomToScreenRect(this.clampToContent(targetRect));
    }

}
