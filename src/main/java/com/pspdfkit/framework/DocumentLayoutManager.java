package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the pages of a document out in a {@link DocumentView} and moves them for scrolling and
 * zooming. Page sizes are kept in view pixels at the default zoom: each page is fitted into the
 * view.
 */
public abstract class DocumentLayoutManager {

    @NonNull protected final DocumentView documentView;
    @NonNull protected final PdfDocument document;
    /** The page sizes in view pixels at the default zoom. */
    @NonNull protected final List<Size> pageSizes;
    protected final int viewWidth;
    protected final int viewHeight;
    /**
     * The zoom at which pageSizes are given.
     */
    protected final float defaultZoom = 1.0f;
    protected final float minZoom;
    protected final float maxZoom;
    protected final int pageSpacing;
    protected final boolean alignFirstPageRight;

    /**
     * The view must already be laid out. Its width and height are read only once, here, and a zero
     * size makes every page size zero.
     */
    protected DocumentLayoutManager(@NonNull DocumentView documentView, int pageCount, int width, float minZoomLevel, float maxZoomLevel,
                                    int spaceBetweenPages, boolean alignFirstPageRight) {
        this.documentView = documentView;
        this.document = documentView.getDocument();
        this.viewWidth = documentView.getWidth();
        this.viewHeight = documentView.getHeight();
        this.minZoom = minZoomLevel;
        this.maxZoom = maxZoomLevel;
        this.pageSpacing = spaceBetweenPages;
        this.alignFirstPageRight = alignFirstPageRight;
        pageSizes = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            Size pdfSize = document.getPageSize(i);
            // Fits the whole page. A 612 x 792 page in a 1080 x 1920 view gets min(1.765, 2.424) =
            // 1.765 and becomes about 1080 x 1398.
            float scale = Math.min(viewWidth / pdfSize.width, viewHeight / pdfSize.height);
            pageSizes.add(new Size(pdfSize.width * scale, pdfSize.height * scale));
        }
    }

    public abstract void measurePage(@NonNull PageLayout page, int widthMode, int heightMode);

    public abstract void layoutPage(@NonNull PageLayout page);

    public abstract int getPageX(@IntRange(from = 0) int pageIndex);

    public abstract int getPageY(@IntRange(from = 0) int pageIndex);

    public abstract int getPageHeight(@IntRange(from = 0) int pageIndex);

    public abstract int getCurrentPage();

    public abstract int getMaxScrollX();

    public abstract int getMaxScrollY();

    public abstract int getHorizontalScrollOffset();

    public abstract int getVerticalScrollOffset();

    public abstract int getHorizontalScrollRange();

    public abstract int getVerticalScrollRange();

    public abstract Size getPageSize(@IntRange(from = 0) int pageIndex);

    public abstract float getZoomScale(@IntRange(from = 0) int pageIndex);

    /** Returns the page under the given point, given relative to the view's horizontal centre. */
    public abstract int getPageIndexAt(int pageX, int pageY);

    public abstract boolean onDown();

    public abstract void onUp(boolean cancelled);

    public abstract boolean onScroll(int distanceX, int distanceY);

    public abstract boolean onFling(int velocityX, int velocityY);

    public abstract boolean onDoubleTap(int touchX, int touchY);

    public abstract boolean onScaleBegin(float scaleFactor, float focusX, float focusY);

    public abstract boolean onScale(float scaleFactor, float focusX, float focusY);

    public abstract void onScaleEnd(float zoom);

    /** Advances a running scroll; returns whether it is still running. */
    public abstract boolean computeScroll();

    public abstract void moveToPage(@IntRange(from = 0) int pageIndex, boolean smooth);

    public abstract void scrollToPage(@IntRange(from = 0) int pageIndex);

    public abstract void scrollToPosition(int offsetX, int offsetY, int duration);

    public abstract boolean isAnimating();

    public abstract boolean isInteracting();

    public abstract void finishScroll();

    public abstract void centerVertically(boolean smooth);

    @NonNull
    public abstract RectF getVisibleRect();

    @NonNull
    public abstract RectF clampToContent(@NonNull RectF viewRegion);

    public abstract void restoreViewport(@NonNull ViewState.Viewport viewport);

    public abstract void zoomBy(int pageX, int pageY, @IntRange(from = 0) int pageIndex, float zoomLevel, long duration);

    public abstract void zoomToRect(@NonNull RectF pageRegion, @IntRange(from = 0) int pageIndex, long duration);

    protected abstract void animateZoomTo(int pageX, int pageY, @IntRange(from = 0) int pageIndex, float destinationZoom, long duration, long delay);

    protected abstract void zoomToViewRect(@NonNull RectF viewRegion, @IntRange(from = 0) int pageIndex, long duration);

    protected abstract void zoomToScreenRect(@NonNull RectF viewRegion);

    protected abstract void zoomToRegion(@NonNull RectF viewPortSize, @IntRange(from = 0) int pageIndex);

    /**
     * Zooms so that the given page point ends at the view's centre, at the given zoom clamped to
     * the allowed range.
     */
    public final void zoomTo(int pageX, int pageY, @IntRange(from = 0) int pageIndex, float zoom, long duration) {
        // A zoom outside minZoom to maxZoom is clamped first, and the animation starts after a 200
        // ms delay.
        animateZoomTo(pageX, pageY, pageIndex, MathUtils.clamp(zoom, minZoom, maxZoom), duration, 200);
    }

    /**
     * Returns the matrix that maps PDF points of the page (origin bottom left, y up) to view
     * pixels, filled into the given matrix, or into a new one for null.
     */
    @NonNull
    public final Matrix getPageToViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix matrix) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        Size pdfSize = document.getPageSize(pageIndex);
        // Converts PDF points to view pixels at the current zoom: the fitted width times the
        // page's zoom scale, divided by the PDF width. A 1080 px fitted width, zoom 2 and a 612 pt
        // page give about 3.53.
        float scale = pageSizes.get(pageIndex).width * getZoomScale(pageIndex) / pdfSize.width;
        // The negative y scale flips the axis, since PDF y grows upward and view y grows downward.
        matrix.setScale(scale, -scale);
        // The translation is applied after the scale. PDF y = 0, the bottom of the page, therefore
        // lands at the page's top plus the scaled page height.
        matrix.postTranslate(getPageX(pageIndex), getPageY(pageIndex) + pdfSize.height * scale);
        return matrix;
    }
}
