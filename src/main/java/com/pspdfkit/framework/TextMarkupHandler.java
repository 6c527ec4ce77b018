/*
 * Lets the user drag across page text to mark it up, with the concrete annotation type supplied by
 * subclasses through createAnnotation. Down anchors a touch rect, and each move stretches it,
 * converts it to PDF coordinates and asks the page's text parser for the text rects inside, kept
 * in selectedRects in page and screen form and painted by draw as a preview. On up the page rects
 * go into currentAnnotation, which is reused across gestures while color and type stay the same.
 * attach must run before touch handling because it sets the page, document and layout.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Abstract handler for creating text markup annotations.
 */
public abstract class TextMarkupHandler implements SpecialModeHandler {
    @NonNull
    private final AnnotationCreationModeController host;
    @NonNull
    private final RectF touchRect = new RectF();
    @NonNull
    private final RectF selectionRect = new RectF();
    /**
     * Shared by all instances and configured in the static block; MULTIPLY blending darkens what
     * lies underneath, so the text under the preview stays visible.
     */
    @NonNull
    private static final Paint selectionPaint;

    /**
     * Protected so subclasses can place the annotation they create on this page; set in attach.
     */
    @IntRange(from = 0)
    protected int pageIndex;
    @NonNull
    private PdfDocument document;
    @NonNull
    private PageLayout pageLayout;
    /**
     * Survives between gestures so a later stroke in the same color and type adds its rects here
     * instead of making a new annotation.
     */
    TextMarkupAnnotation currentAnnotation;
    /**
     * Text rects from the latest move; each PageRect carries the page-space rect used for the
     * annotation and a screen rect used for drawing.
     */
    private List<PageRect> selectedRects = new ArrayList<>();
    private int cornerRadius;

    /**
     * Abstract constructor for creating an appropriate text markup annotation.
     *
     * @param host The host object implementing {@link com.pspdfkit.framework.AnnotationCreationModeController}.
     */
    public TextMarkupHandler(@NonNull AnnotationCreationModeController host) {
        this.host = host;
    }

    @Override
    public final void attach(@NonNull ModeContainerView container, @NonNull EventBus eventBus) {
        pageLayout = container.getParentView();
        final PageLayout.PageState state = pageLayout.getState();
        document = state.document;
        pageIndex = state.pageIndex;

        // Corner radius of the selection preview rects.
        cornerRadius = ViewUtils.dpToPx(pageLayout.getContext(), 1);

        host.addCreator(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // Used for selection calculation.
                touchRect.left = event.getX();
                // Collapsing the rect onto the touch point makes it the fixed anchor corner; later
                // moves only change bottom and right.
                touchRect.top = event.getY();
                touchRect.bottom = event.getY();
                touchRect.right = event.getX();

                // Consuming the down keeps the rest of the gesture coming to this handler.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Used for selection calculation and display.
                touchRect.bottom = event.getY();
                touchRect.right = event.getX();

                // We need to transform the touchRect to PDF page coordinates.
                selectionRect.set(touchRect);
                // Sorting handles drags up or left: down at (100, 50) then a move to (40, 20)
                // gives left 100 and right 40, which sorts to (40, 20, 100, 50).
                selectionRect.sort();

                Matrix m = pageLayout.getPdfToViewTransformation((Matrix) null);
                RectF pdfRect = new RectF();
                MatrixUtils.inverseTransformRectTo(selectionRect, pdfRect, m);

                RectF dummyRect = new RectF(pdfRect);

                // Update the selected rects.
                List<RectF> rects = document.getDocument().getPage(pageIndex).nativePage.getTextParser()
                        .textRectsBoundedByRect(dummyRect, true, true);

                // When the dragged area holds no text, the previous selection is kept rather than
                // cleared.
                if (rects.size() > 0) {
                    selectedRects.clear();

                    for (int i = 0, z = rects.size(); i < z; i++) {
                        PageRect rect = new PageRect(rects.get(i));
                        // The screen rect comes from the same matrix used for the query; sorting
                        // keeps left at or below right and top at or below bottom whatever
                        // orientation the transform gives.
                        rect.updateScreenRect(m);
                        rect.getScreenRect().sort();
                        selectedRects.add(rect);
                    }
                    if (!selectedRects.isEmpty()) {
                        // Make sure rects are in the right order.
                        Collections.sort(selectedRects);
                        new StringBuilder("Got ").append(rects.size()).append(" selected rects, see: ")
                                .append(rects.toString());
                    }
                }

                pageLayout.updateRendering(false);

                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                resetSelection();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // An up with no text selected creates nothing but still clears the drag preview.
                if (selectedRects.size() != 0) {
                    // We have an active selection, so finalize it.
                    // Convert all points to PDF page coordinates.
                    // Check if the color matches with the current annotation (if) present.
                    if (currentAnnotation == null ||
                        currentAnnotation.getColor() != host.getColor() ||
                        currentAnnotation.getType() != getSpecialModeController().getAnnotationType()) {
                        // If the color has changed, or type then start on a new annotation.
                        currentAnnotation = createAnnotation();
                        // Defaults are applied before the color so the host's current color wins.
                        host.applyAnnotationDefaults(currentAnnotation);
                        currentAnnotation.setColor(host.getColor());

                        // Collected now because resetSelection below clears selectedRects before
                        // the asynchronous add completes; the captured list keeps this gesture's
                        // rects.
                        final ArrayList<RectF> list = collectRects();
                        // observeOn moves the completion callback to the main thread, where
                        // finishAnnotation creates its overlay view.
                        document.getDocument().annotationManager.addAnnotationAsync(currentAnnotation)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        // The annotation has been added, now set its rects.
                                        currentAnnotation.setRects(list);
                                        finishAnnotation(currentAnnotation);

                                        // Log analytics event.
                                        FrameworkRegistry.getAnalyticsDispatcher().event("create_annotation")
                                                .withAnnotation(currentAnnotation).send();
                                    }
                                });
                    } else {
                        // Same color and type: the new rects go in front of the annotation's
                        // existing ones, so one annotation grows stroke by stroke.
                        currentAnnotation.setRects(collectRects());
                        finishAnnotation(currentAnnotation);
                    }
                }

                // Reset the selection.
                resetSelection();
                // Up is consumed whether or not anything was created; actions not handled here
                // return false.
                return true;
            }
        }

        return false;
    }

    private void resetSelection() {
        // Emptying both rects and the list clears the whole preview; the invalidation schedules a
        // redraw without it on the next frame.
        touchRect.setEmpty();
        selectionRect.setEmpty();
        selectedRects.clear();
        // We need to re-render the annotations.
        pageLayout.updateRendering(false);
        ViewCompat.postInvalidateOnAnimation(pageLayout);
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
        // Only the screen forms change with zoom or scroll; the page rects stay fixed, so the
        // preview follows the page.
        for (int i = 0; i < selectedRects.size(); i++) {
            selectedRects.get(i).updateScreenRect(matrix);
        }
    }

    @NonNull
    private ArrayList<RectF> collectRects() {
        // Requires currentAnnotation to be set; both callers assign it first.
        ArrayList<RectF> list = new ArrayList<>(selectedRects.size());
        for (int i = 0; i < selectedRects.size(); i++) {
            RectF rect = selectedRects.get(i).getPageRect();
            list.add(rect);
        }
        // For a reused annotation this keeps every earlier stroke's rects after the new ones.
        if (currentAnnotation.getRects() != null) {
            list.addAll(currentAnnotation.getRects());
        }
        return list;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The raw drag area is drawn first, under the text rects, in view coordinates.
        canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, selectionPaint);

        for (PageRect rect : selectedRects) {
            canvas.drawRoundRect(rect.getScreenRect(), cornerRadius, cornerRadius, selectionPaint);
        }
    }

    @Override
    public final boolean isInProgress() {
        return false;
    }

    @Override
    public final boolean activate() {
        host.removeCreator(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        host.endCreator(this);
        return false;
    }

    /**
     * Creates the concrete implementation of the appropriate text markup type.
     *
     * @return The concrete implementation of the requested annotation type.
     */
    protected abstract TextMarkupAnnotation createAnnotation();

    private void finishAnnotation(@NonNull final TextMarkupAnnotation currentAnnotation) {
        currentAnnotation.refresh();
        // Show an overlay view of the new annotation:
        // 1. Add the annotation overlay view of our new annotation.
        // 2. Remove the annotation via AnnotationUtils.
        // 3. Wait for the page state to change.
        // 4. Remove the annotation overlay.
        final HighlightAnnotationView annotationView = new HighlightAnnotationView(pageLayout.getContext(), currentAnnotation);
        pageLayout.addView(annotationView);

        AnnotationUtils.removeAnnotationAndNotify(document.getDocument(), host.getListener(), currentAnnotation);

        // Each state change the page view reports removes the overlay and requests a fresh render.
        pageLayout.getPageView().addListener(new PageView.PageStateListener() {
            @Override
            public void onStateChanged(@NonNull PageView page, int state) {
                pageLayout.removeView(annotationView);
                pageLayout.updateRendering(false);
            }
        });
    }

    static {
        // Filled shapes, so each preview rect is a solid block blended by MULTIPLY.
        selectionPaint = new Paint();
        selectionPaint.setColor(Color.argb(253, 152, 175, 199));
        selectionPaint.setStyle(Paint.Style.FILL);
        selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }
}
