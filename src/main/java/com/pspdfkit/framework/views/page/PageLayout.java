package com.pspdfkit.framework.views.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.AnnotationSelectionManager;
import com.pspdfkit.framework.AnnotationView;
import com.pspdfkit.framework.GestureDispatcher;
import com.pspdfkit.framework.GestureListenerAdapter;
import com.pspdfkit.framework.GestureType;
import com.pspdfkit.framework.MatrixUtils;
import com.pspdfkit.framework.ModeContainerView;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.PersistentAnnotationView;
import com.pspdfkit.framework.ZoomablePageLayout;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows one page of the document in a {@link DocumentView}: the {@link PageView} that draws the
 * page, and the {@link ModeContainerView} of the modes that work on a single page. Taps on the
 * page go to the document view's listener.
 */
@SuppressLint("ViewConstructor")
public class PageLayout extends ZoomablePageLayout implements PageView.AnnotationTouchListener {

    /**
     * The state of the shown page, shared by the page view and its components.
     */
    public static class PageState {
        @NonNull public final PdfDocument document;
        @IntRange(from = 0) public final int pageIndex;
        /** The page size in view pixels at the default zoom. */
        @NonNull public Size pageSize;
        /** The current zoom, 1 at the default zoom. */
        public float zoomScale = 1.0f;
        /** The object ids of annotations left out of the page rendering. */
        @NonNull private final Set<Integer> hiddenAnnotationIds = new LinkedHashSet<>();

        public PageState(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @NonNull Size pageSize) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        /** Leaves the annotation out of the page rendering, while it is shown in its own view. */
        public void hideAnnotation(@NonNull AbstractAnnotation annotation) {
            // Every access to the set holds its lock; any new access must do the same.
            synchronized (hiddenAnnotationIds) {
                // Hiding twice keeps one id; ids stay in the order they were first hidden.
                hiddenAnnotationIds.add(annotation.getObjectId());
            }
        }

        public void showAnnotation(@NonNull AbstractAnnotation annotation) {
            synchronized (hiddenAnnotationIds) {
                hiddenAnnotationIds.remove(annotation.getObjectId());
            }
        }

        /** The object ids of the annotations left out of the page rendering. */
        @NonNull
        public ArrayList<Integer> getAnnotationIds() {
            synchronized (hiddenAnnotationIds) {
                // Returns a copy, so callers can iterate it while annotations are hidden or shown.
                return new ArrayList<>(hiddenAnnotationIds);
            }
        }
    }

    @NonNull private final DocumentView parentView;
    @NonNull private final PageState state;
    @NonNull private final PageView pageView;
    @NonNull private final ModeContainerView modeContainer;
    @NonNull private final GestureDispatcher gestureDispatcher;
    private boolean rendered = false;
    @Nullable private AnnotationSelectionManager pageEditor;
    @NonNull private final Map<Integer, AnnotationView> noteViews = new HashMap<>();

    public PageLayout(@NonNull Context context, @NonNull DocumentView parentView, @NonNull PdfDocument document,
                      @IntRange(from = 0) int pageIndex, @NonNull Size pageSize,
                      @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        super(context);
        this.parentView = parentView;
        this.state = new PageState(document, pageIndex, pageSize);
        pageView = new PageView(this, this, configuration, eventBus);
        modeContainer = new ModeContainerView(context, eventBus);
        // The page view is added before the mode container, so the container draws above it and
        // gets touches first.
        addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(modeContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestureDispatcher = new GestureDispatcher(context);
        gestureDispatcher.setListeners(GestureType.Tap, pageView.getGestureReceiver());
        // Long presses also go to the text long-press listener below; taps go only to the page
        // view.
        gestureDispatcher.setListeners(GestureType.LongPress, pageView.getGestureReceiver(), new TextLongPressListener());
    }

    @NonNull
    public PageState getState() {
        return state;
    }

    @NonNull
    public DocumentView getParentView() {
        return parentView;
    }

    @NonNull
    public PageView getPageView() {
        return pageView;
    }

    @NonNull
    public ModeContainerView getModeContainer() {
        return modeContainer;
    }

    /**
     * The selection and editing of the annotations of this page. It is made only where annotations
     * can be edited, which the licence refuses, so it stays null.
     */
    @Nullable
    public AnnotationSelectionManager getPageEditor() {
        return pageEditor;
    }

    @Nullable
    public AnnotationView getNoteAnnotationView(@NonNull NoteAnnotation note) {
        return noteViews.get(note.getObjectId());
    }

    /** Adds a view showing the note's icon on the page, hidden until it is made visible. */
    @NonNull
    public AnnotationView createNoteAnnotationView(@NonNull NoteAnnotation note) {
        PersistentAnnotationView view = new PersistentAnnotationView(getContext());
        view.setAnnotation(note);
        view.setVisibility(INVISIBLE);
        addView(view);
        // getNoteAnnotationView looks the view up by the note's object id.
        noteViews.put(note.getObjectId(), view);
        return view;
    }

    /** Renders the page again, with its current annotations. */
    public void updateRendering(boolean clearCache) {
        pageView.bitmapRenderer.requestRender();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The page view and the mode container fill the layout exactly (see measureChild); note
        // views are measured from their own layout params, within this size.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void measureChild(android.view.View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        if (child == pageView || child == modeContainer) {
            child.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
        } else {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Renders once, when the layout first gets a nonzero size; later size changes do not
        // render again here.
        if (!rendered && w > 0 && h > 0) {
            rendered = true;
            pageView.bitmapRenderer.requestRender();
        }
    }

    /**
     * Called by the document layout while and after the zoom changes.
     *
     * @param finished Whether the zoom gesture has ended.
     */
    public void onZoomChanged(boolean finished) {
        // Stored first: computeMatrix and getZoomScale read it, so the handlers updated below see
        // the new zoom.
        state.zoomScale = parentView.getZoomScale(state.pageIndex);
        pageView.annotationTouchHandler.updateScreenRects();
        pageView.drawableHolder.updateMatrices();
        modeContainer.updateHandlers();
        pageView.invalidate();
    }

    /**
     * Returns a region of the page, in view pixels of this page, to zoom into for a double tap
     * at the given point, or null for the layout's default double-tap zoom.
     */
    @Nullable
    public RectF getZoomRegionAt(int x, int y) {
        return null;
    }

    @NonNull
    @Override
    public Matrix computeMatrix(@Nullable Matrix dst) {
        if (dst == null) {
            dst = new Matrix();
        }
        Size pdfSize = state.document.getPageSize(state.pageIndex);
        // Page pixels per PDF point: 600 px wide at default zoom, a 300 pt page and zoom 2 give
        // 600 * 2 / 300 = 4.
        float scale = state.pageSize.width * state.zoomScale / pdfSize.width;
        // PDF y grows upward and view y downward, so y is flipped and then shifted by the scaled
        // page height. With a 400 pt high page and scale 4, PDF (0, 0) lands at view y 1600 and
        // PDF (0, 400) at view y 0.
        dst.setScale(scale, -scale);
        dst.postTranslate(0, pdfSize.height * scale);
        return dst;
    }

    /**
     * Returns the matrix from PDF points of the page to pixels of this layout, filled into the
     * given matrix, or into a new one for null.
     */
    @NonNull
    public Matrix getPdfToViewTransformation(@Nullable Matrix matrix) {
        // Same as computeMatrix: fills the given matrix, or a new one for null.
        return computeMatrix(matrix);
    }

    @Override
    public float getZoomScale() {
        return state.zoomScale;
    }

    @Override
    public RectF getPDFRect() {
        Size pdfSize = state.document.getPageSize(state.pageIndex);
        // In PDF coordinates y grows upward, so top (the page height) is greater than bottom (0).
        return new RectF(0, pdfSize.height, pdfSize.width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDispatcher.onTouchEvent(event);
        // The gesture dispatcher sees every event first; the view's own handling runs only for
        // events it did not handle.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean onAnnotationTouched(@Nullable MotionEvent motionEvent, @Nullable PointF pagePosition, @Nullable AbstractAnnotation annotation) {
        // The document view's answer decides whether the touch counts as handled.
        return parentView.onPageClick(state.pageIndex, motionEvent, pagePosition, annotation);
    }

    @Override
    public void onStateChanged(@NonNull PageView pageView, int flags) {
        // A new page bitmap was stored: the view draws it on its next frame.
    }

    /** Releases the page's bitmaps and subscriptions. */
    public void release() {
        pageView.release();
        modeContainer.release();
    }

    /** Hands a long press on the page, which may start text selection, to the document view. */
    private final class TextLongPressListener extends GestureListenerAdapter {
        @Override
        public boolean onLongPressStarted() {
            return true;
        }

        @Override
        public boolean onLongPressed(MotionEvent event) {
            PointF point = new PointF(event.getX(), event.getY());
            // From view pixels to PDF points through the inverse page matrix. With scale 4 and a
            // 400 pt high page, view (400, 800) becomes PDF (100, 200).
            MatrixUtils.inverseTransformPoint(point, getPdfToViewTransformation(null));
            return parentView.onPageLongPress(state.pageIndex, point);
        }
    }
}
