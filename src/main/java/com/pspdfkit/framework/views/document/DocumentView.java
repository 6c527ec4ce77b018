package com.pspdfkit.framework.views.document;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.PageEvents;
import com.pspdfkit.framework.DocumentLayoutBase;
import com.pspdfkit.framework.HorizontalDocumentLayout;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.DrawableProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of a document side by side, one {@link PageLayout} for the current page and
 * each of its neighbours, and scrolls and zooms them with touch gestures through its layout.
 */
@SuppressLint("ViewConstructor")
public class DocumentView extends ViewGroup {

    /**
     * Receives the page changes, zoom changes and clicks of the document view.
     */
    public interface DocumentViewListener {
        void onPageChanged(@IntRange(from = 0) int pageIndex);

        void onZoomChanged(@IntRange(from = 0) int pageIndex, float zoomScale);

        boolean onPageClick(@IntRange(from = 0) int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition,
                            @Nullable AbstractAnnotation annotation);

        boolean onDocumentClick();

        /** A long press on the page, at the position given in PDF points. */
        boolean onPageLongPress(@IntRange(from = 0) int pageIndex, @NonNull PointF pagePosition);
    }

    /** Pages kept around the current page on each side. */
    private static final int OFFSCREEN_PAGES = 1;

    @NonNull private final PSPDFConfiguration configuration;
    @NonNull private final EventBus eventBus;
    @NonNull private final DocumentViewListener listener;
    @NonNull private final GestureDetector gestureDetector;
    @NonNull private final ScaleGestureDetector scaleDetector;
    @NonNull private final List<PageLayout> pageLayouts = new ArrayList<>();

    @NonNull private final List<DrawableProvider> drawableProviders;
    @Nullable private PdfDocument document;
    @Nullable private DocumentLayoutBase layout;
    /**
     * The page to show once a layout exists. A layout needs the view's size, so a page set before
     * the first size change waits here.
     */
    private int pendingPage = 0;

    public DocumentView(@NonNull Context context, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus,
                        @NonNull List<DrawableProvider> drawableProviders, @NonNull DocumentViewListener listener) {
        super(context);
        this.drawableProviders = drawableProviders;
        this.configuration = configuration;
        this.eventBus = eventBus;
        this.listener = listener;
        setBackgroundColor(configuration.getBackgroundColor());
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Shows the document, starting at the given page.
     */
    public void setDocument(@NonNull PdfDocument document, @IntRange(from = 0) int page) {
        this.document = document;
        this.pendingPage = page;
        createLayout();
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    public int getPage() {
        // Before there is a layout, this reports the page that will be shown.
        return layout != null ? layout.getCurrentPage() : pendingPage;
    }

    /**
     * Shows the given page: with animation it is scrolled to, otherwise jumped to.
     */
    public void setPage(@IntRange(from = 0) int pageIndex, boolean animated) {
        // A page out of range, or a call made before a document is set, is ignored.
        if (document == null || pageIndex < 0 || pageIndex >= document.getPageCount()) {
            return;
        }
        if (layout == null) {
            // With no size yet, the page is remembered and shown once the layout is made.
            pendingPage = pageIndex;
            return;
        }
        if (animated) {
            layout.scrollToPage(pageIndex);
        } else {
            layout.moveToPage(pageIndex, false);
            // A jump takes effect at once rather than on the next frame.
            computeScroll();
        }
    }

    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        // Without a layout, every page counts as unzoomed.
        return layout != null ? layout.getZoomScale(pageIndex) : 1.0f;
    }

    /**
     * Returns the matrix from PDF points of the page to pixels of this view, filled into the
     * given matrix, or into a new one for null.
     */
    @NonNull
    public Matrix getPageToViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix matrix) {
        if (layout == null) {
            // Without a layout, the given matrix comes back unchanged rather than reset; a new
            // Matrix is the identity.
            return matrix != null ? matrix : new Matrix();
        }
        return layout.getPageToViewTransformation(pageIndex, matrix);
    }

    /**
     * Shows the page and zooms to the rect of it, given in PDF points.
     */
    public void zoomToRect(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex, long duration) {
        if (layout != null) {
            layout.zoomToRect(pageRect, pageIndex, duration);
        }
    }

    /** Hands the drawable providers again to the pages, after providers were added or removed. */
    /** Shows the page; with zoom, zooms to the rect of it, given in PDF points. */
    public void scrollToRect(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex, long duration, boolean zoom) {
        if (zoom) {
            zoomToRect(pageRect, pageIndex, duration);
        } else {
            // Without zoom, any positive duration means an animated scroll; the length of the
            // duration is not used.
            setPage(pageIndex, duration > 0);
        }
    }

    public void refreshDrawableProviders() {
        for (PageLayout pageLayout : pageLayouts) {
            pageLayout.getPageView().setDrawableProviders(drawableProviders);
        }
    }

    @NonNull
    public PageLayout getChildPageLayout(int index) {
        // Takes a position in the list of page layouts, in the order they were added, not a page
        // index.
        return pageLayouts.get(index);
    }

    /** Returns the layout showing the page, or null when the page is not laid out now. */
    @Nullable
    public PageLayout getPageLayoutForPage(@IntRange(from = 0) int pageIndex) {
        for (PageLayout pageLayout : pageLayouts) {
            if (pageLayout.getState().pageIndex == pageIndex) {
                return pageLayout;
            }
        }
        return null;
    }

    /** Returns the layout showing the page, or null when the page is not laid out now. */
    @Nullable
    public PageLayout getPageLayout(@IntRange(from = 0) int pageIndex) {
        return getPageLayoutForPage(pageIndex);
    }

    /**
     * Called by the layout when another page has become the current page.
     */
    public void notifyPageChanged(@IntRange(from = 0) int pageIndex) {
        // The event bus hears of the change before the listener does.
        eventBus.post(new PageEvents.PageChangedEvent(pageIndex));
        listener.onPageChanged(pageIndex);
    }

    /**
     * Called by the layout before it moves the pages: lays out the pages around the current one.
     */
    public void prepareScroll() {
        updatePageLayouts();
    }

    public boolean onPageClick(@IntRange(from = 0) int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition,
                        @Nullable AbstractAnnotation annotation) {
        return listener.onPageClick(pageIndex, event, pagePosition, annotation);
    }

    public boolean onPageLongPress(@IntRange(from = 0) int pageIndex, @NonNull PointF pagePosition) {
        return listener.onPageLongPress(pageIndex, pagePosition);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (document != null && layout != null) {
            // Keeps the current page across a size change, because createLayout builds a new
            // layout for the new size.
            pendingPage = layout.getCurrentPage();
        }
        createLayout();
    }

    private void createLayout() {
        // A layout needs the view's size; until then the requested page waits in pendingPage.
        if (document == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Every page is thrown away, because its size and position came from the old layout.
        for (PageLayout pageLayout : pageLayouts) {
            pageLayout.release();
            removeView(pageLayout);
        }
        pageLayouts.clear();
        layout = new HorizontalDocumentLayout(this, document.getPageCount(), getHeight(), configuration.getMinZoom(),
                configuration.getMaxZoom(), configuration.getPageSpacing(), false);
        layout.moveToPage(pendingPage, false);
        // Takes the scroll position of the page at once, so the page is laid out where it shows.
        layout.computeScroll();
        // This must come after computeScroll, because updatePageLayouts picks the pages around the
        // layout's current page.
        updatePageLayouts();
        requestLayout();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void updatePageLayouts() {
        if (layout == null || document == null) {
            return;
        }
        int current = layout.getCurrentPage();
        // For example, with current page 0 of 5 pages 0 to 1 are kept; with current page 2, pages
        // 1 to 3.
        int first = Math.max(0, current - OFFSCREEN_PAGES);
        int last = Math.min(document.getPageCount() - 1, current + OFFSCREEN_PAGES);
        // Walks backwards so that removing at i leaves the indices still to visit unchanged.
        for (int i = pageLayouts.size() - 1; i >= 0; i--) {
            PageLayout pageLayout = pageLayouts.get(i);
            int index = pageLayout.getState().pageIndex;
            if (index < first || index > last) {
                pageLayouts.remove(i);
                pageLayout.release();
                removeView(pageLayout);
            }
        }
        for (int index = first; index <= last; index++) {
            if (getPageLayoutForPage(index) == null) {
                PageLayout pageLayout = new PageLayout(getContext(), this, document, index, layout.getPageSize(index), configuration, eventBus);
                // A new page takes the zoom the layout holds for its index.
                pageLayout.getState().zoomScale = layout.getZoomScale(index);
                pageLayout.getPageView().setDrawableProviders(drawableProviders);
                pageLayouts.add(pageLayout);
                addView(pageLayout);
                // The page is measured and laid out at once, since it can join between layout
                // passes while scrolling.
                layout.measurePage(pageLayout, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
                layout.layoutPage(pageLayout);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view fills whatever its parent offers. Pages are measured by the document layout,
        // not by their own specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (layout != null) {
            for (PageLayout pageLayout : pageLayouts) {
                layout.measurePage(pageLayout, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout != null) {
            for (PageLayout pageLayout : pageLayouts) {
                layout.layoutPage(pageLayout);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Keeps posting frames for as long as the layout reports that a scroll is still moving.
        if (layout != null && layout.computeScroll()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (layout != null) {
            // The scale detector sees every event. Other gestures are held back while a pinch
            // runs, so a two-finger move is not also scrolled.
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                // onUp gets false for a lift and true for a cancel; only a lift settles the scroll
                // with finishScroll.
                layout.onUp(false);
                layout.finishScroll();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                layout.onUp(true);
            }
        }
        // Children still get every event, so pages handle their own taps. Returning true keeps the
        // whole gesture here even when no child took the down.
        super.dispatchTouchEvent(event);
        return true;
    }

    /** Releases the pages. */
    public void release() {
        // Only the pages are freed; document and layout stay set.
        for (PageLayout pageLayout : pageLayouts) {
            pageLayout.release();
        }
        pageLayouts.clear();
        removeAllViews();
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return layout != null && layout.onDown();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are cut to whole pixels, so the fraction of each event's move is lost.
            return layout != null && layout.onScroll((int) distanceX, (int) distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return layout != null && layout.onFling((int) velocityX, (int) velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return layout != null && layout.onDoubleTap((int) e.getX(), (int) e.getY());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps on a page reach the page first; this is a tap between or beside the pages.
            return getPageLayoutAt(e) == null && listener.onDocumentClick();
        }
    }

    @Nullable
    private PageLayout getPageLayoutAt(MotionEvent e) {
        for (PageLayout pageLayout : pageLayouts) {
            // Hit test in this view's coordinates: left and top edges count, right and bottom do
            // not.
            if (e.getX() >= pageLayout.getLeft() && e.getX() < pageLayout.getRight()
                    && e.getY() >= pageLayout.getTop() && e.getY() < pageLayout.getBottom()) {
                return pageLayout;
            }
        }
        return null;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The layout decides whether the pinch starts; returning false makes the detector
            // ignore the rest of that pinch.
            return layout != null && layout.onScaleBegin(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return layout != null && layout.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (layout != null) {
                int page = layout.getCurrentPage();
                // The zoom is read for the current page, and the value read after onScaleEnd is
                // the one reported.
                layout.onScaleEnd(layout.getZoomScale(page));
                listener.onZoomChanged(page, layout.getZoomScale(page));
            }
        }
    }
}
