package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.datastructures.TextSnippet;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

/**
 * The text selection on one page while text selection mode is on: it marks the selected text on
 * the page, and a tap on the page ends the mode.
 */
public final class TextSelectionHandler implements SpecialModeHandler2 {

    @NonNull public final TextSelectionModeController controller;
    @NonNull public final PageLayout pageLayout;
    /** The selected text, null for none. */
    @Nullable public TextSnippet textSelection;

    @NonNull private final Paint paint = new Paint();
    @NonNull private final Matrix pdfToView = new Matrix();
    @NonNull private final List<RectF> selectionRects = new ArrayList<>();
    @Nullable private ModeContainerView parent;
    private float downX;
    private float downY;
    private boolean tap;

    public TextSelectionHandler(@NonNull TextSelectionModeController controller, @NonNull PageLayout pageLayout) {
        this.controller = controller;
        this.pageLayout = pageLayout;
        paint.setColor(ContextCompat.getColor(pageLayout.getContext(), R.color.pspdf__color_text_selection));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Selects the text, when the text selection listeners let the selection change.
     */
    public void setTextSelection(@Nullable TextSnippet snippet) {
        // The controller sees both the old and the new selection; when it refuses, nothing changes
        // and nothing is redrawn.
        if (controller.isSelectionAllowed(textSelection, snippet)) {
            textSelection = snippet;
            updateSelectionRects();
        }
    }

    @Override
    public void attach(@NonNull ModeContainerView parent, EventBus eventBus) {
        this.parent = parent;
        // The current matrix is applied at once, so an existing selection is placed before the
        // first transform change.
        onMatrixChanged(parent.getParentView().getPdfToViewTransformation(null));
    }

    /**
     * Takes the touches on the page; a tap, a touch that does not move, ends the mode.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Each touch down counts as a tap until it moves past the touch slop.
                tap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured from the down point, in whole pixels; once exceeded, the
                // touch stays a non-tap even if the finger returns.
                tap &= !ViewUtils.exceedsTouchSlop(pageLayout.getContext(), (int) downX, (int) downY, (int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (tap) {
                    controller.exitMode();
                }
                break;
            default:
                break;
        }
        // Every touch is consumed while the mode is on.
        return true;
    }

    @Override
    public void onMatrixChanged(@NonNull Matrix matrix) {
        // Copied so later changes to the passed matrix do not move the marks.
        pdfToView.set(matrix);
        updateSelectionRects();
    }

    private void updateSelectionRects() {
        // Rebuilt from the page rects each time, so the marks always follow the latest matrix.
        selectionRects.clear();
        if (textSelection != null) {
            for (RectF pageRect : textSelection.pageRects) {
                RectF viewRect = new RectF();
                // mapRect yields the bounds of the mapped rect, so a rotated page still gets
                // axis-aligned marks.
                pdfToView.mapRect(viewRect, pageRect);
                selectionRects.add(viewRect);
            }
        }
        // Before attach or after deactivate there is no container to redraw; the rects are still
        // updated.
        if (parent != null) {
            ViewUtils.invalidate(parent);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (RectF rect : selectionRects) {
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public boolean isInProgress() {
        // A selection counts as work in progress; no selection means nothing is in progress.
        return textSelection != null;
    }

    /** The selection needs no other handler's matrix update when it ends. */
    @Override
    public boolean activate() {
        return false;
    }

    /** Lets go of the page: nothing is marked on it any more. */
    @Override
    public boolean deactivate() {
        // textSelection is kept; only the marks are cleared.
        selectionRects.clear();
        if (parent != null) {
            ViewUtils.invalidate(parent);
            // Dropped so later selection updates no longer redraw this container.
            parent = null;
        }
        return true;
    }

    @NonNull
    @Override
    public AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.TEXT_SELECTION;
    }

    /*package*/ static final class HighlightAddedAction implements Action0 {
        /**
         * Runs once the highlight of the selected text was added: the selection gives way to the
         * highlight, which the page shows.
         */
        final TextSelectionHandler handler;
        final HighlightAnnotation highlight;
        final PageLayout pageLayout;

        /*package*/ HighlightAddedAction(final TextSelectionHandler handler, final HighlightAnnotation highlight, final PageLayout pageLayout) {
            this.handler = handler;
            this.highlight = highlight;
            this.pageLayout = pageLayout;
        }

        @Override
        public final void call() {
            // Clearing still goes through the controller check in setTextSelection, so it can be
            // refused.
            handler.setTextSelection(null);
            // The page view is told so the new highlight is drawn.
            pageLayout.getPageView().onAnnotationUpdated(highlight);
        }
    }
}
