/*
 * Creates free-text annotations by tap. A confirmed single tap within the touch slop makes every
 * FreeTextHandler of the controller finish editing. It then builds an 80 dp square at the tap,
 * clipped to the page, adds it to the document and tracks it as editingAnnotation. When that
 * annotation reports an update, it is selected and put into text editing. Settings changes restyle
 * it, and deselection, leaving the page or deactivation finish editing, removing it if still
 * empty. While editing, touches go first to the page editor and then to the gesture detector.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.utils.Size;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Receives settings, deselection and update callbacks once attach registers it;
 * unregisterListeners removes all of them together with the document listener.
 */
public class FreeTextHandler implements SpecialModeHandler,
        AnnotationListenerRegistry.CreationModeSettingsChangeListener,
        AnnotationListenerRegistry.AnnotationDeselectedListener,
        AnnotationListenerRegistry.AnnotationUpdatedListener {
    @NonNull final AnnotationCreationModeController modeController;
    @NonNull private final CustomGestureDetector gestureRouter;

    @Nullable private SimpleDocumentListener documentListener;
    /**
     * Annotation made by the last tap; null when nothing is being edited.
     */
    @Nullable private FreeTextAnnotation editingAnnotation = null;
    @Nullable private PdfDocument document;
    private PageLayout pageLayout;
    /**
     * Raw screen position of the last down event, compared with the tap position against the touch
     * slop.
     */
    @Nullable private Point downPoint;
    @NonNull private final Context context;

    /**
     * Makes selection and startEditing happen only once per annotation; reset whenever editing
     * ends.
     */
    private boolean pendingSelect = false;

    public FreeTextHandler(@NonNull AnnotationCreationModeController modeController) {
        this.modeController = modeController;
        context = modeController.getContext();
        gestureRouter = new CustomGestureDetector(modeController.getContext(), new GestureListener());
    }

    @Override
    public final void attach(@NonNull ModeContainerView modeContainerView, @NonNull EventBus eventBus) {
        this.pageLayout = modeContainerView.getParentView();
        document = pageLayout.getState().document;
        modeController.getListener().registerAnnotationCreationModeSettingsChangeListener(this);
        modeController.getListener().registerAnnotationDeselectedListener(this);
        modeController.getListener().registerAnnotationUpdatedListener(this);
        modeController.addCreator(this);

        // Moving to another page ends editing of this page's annotation.
        documentListener = new SimpleDocumentListener() {
            @Override
            public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
                if (pageIndex != pageLayout.getState().pageIndex) {
                    finishEditing(false);
                }
            }
        };
        modeController.getView().registerDocumentListener(documentListener);
    }

    private boolean deleteEmptyAnnotation() {
        // Returns true only when the edited annotation had null or empty contents and was sent for
        // async removal; notification waits for the removal to complete.
        if (document != null && editingAnnotation != null && TextUtils.isEmpty(editingAnnotation.getContents())) {
            final FreeTextAnnotation annotation = editingAnnotation;
            document.getDocument().annotationManager.removeAnnotationAsync(annotation)
                    .subscribe(new SimpleCompletableSubscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            notifyAnnotationCreated(annotation);
                        }
                    });
            return true;
        }
        return false;
    }

    private void notifyAnnotationCreated(@NonNull AbstractAnnotation annotation) {
        assert document != null;
        AnnotationUtils.removeAnnotationAndNotify(document.getDocument(), modeController.getListener(), annotation);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Short-circuits: the page editor gets the event only while editing, and the gesture
        // detector only when the editor did not handle it.
        return (editingAnnotation != null && pageLayout.getPageEditor().handleTouch(event)) || gestureRouter.onTouchEvent(event);
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {}

    @Override
    public final void draw(Canvas canvas) {}

    @Override
    public final boolean isInProgress() {
        unregisterListeners();
        finishEditing(false);
        return false;
    }

    @Override
    public final boolean activate() {
        isInProgress();
        modeController.removeCreator(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        finishEditing(false);
        unregisterListeners();
        modeController.endCreator(this);
        return false;
    }

    private void unregisterListeners() {
        modeController.getListener().unregisterAnnotationCreationModeSettingsChangeListener(this);
        modeController.getListener().unregisterAnnotationDeselectedListener(this);
        modeController.getListener().unregisterAnnotationUpdatedListener(this);
        if (documentListener != null) {
            modeController.getView().unregisterDocumentListener(documentListener);
        }
    }

    @NonNull @Override public final AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.FREETEXT_ANNOTATIONS;
    }

    @NonNull @Override public final AnnotationTool getSpecialModeController() {
        return AnnotationTool.FREETEXT;
    }

    @Override
    public void onAnnotationDeselected(@NonNull AbstractAnnotation annotation, boolean aborted) {
        // Deselection of other annotations is ignored; for the edited one, an empty annotation is
        // removed, otherwise the listener is notified, then state resets.
        if (annotation == editingAnnotation) {
            if (!deleteEmptyAnnotation()) {
                notifyAnnotationCreated(editingAnnotation);
            }
            pendingSelect = false;
            editingAnnotation = null;
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull AbstractAnnotation annotation) {
        // The first update of the edited annotation selects it and starts text editing; later
        // updates do nothing because pendingSelect stays set.
        if (!pendingSelect && annotation.equals(editingAnnotation)) {
            pendingSelect = true;
            pageLayout.getPageEditor().selectAnnotations(true, true, new AbstractAnnotation[]{editingAnnotation});
            pageLayout.getPageEditor().selectionView.startEditing();
        }
    }

    @Override
    public void onCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        if (editingAnnotation != null) {
            editingAnnotation.setColor(controller.getColor());
            // The controller's line width serves as the text size.
            editingAnnotation.setTextSize(controller.getLineWidth());
            // Selected views are prepared again so the new color and size show immediately.
            for (AnnotationView annotationView : pageLayout.getPageEditor().getSelectedViews()) {
                annotationView.prepareForDisplay();
            }
        }
    }

    final class GestureListener extends CustomGestureDetector.ExtendedGestureAdapter {

        private GestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Raw coordinates let the slop check compare screen positions regardless of view
            // offsets.
            downPoint = new Point((int) e.getRawX(), (int) e.getRawY());
            return true;
        }

        @Override
        public final void onCancel(MotionEvent e) {
            downPoint = null;
        }

        @Override
        public final boolean onSingleTapConfirmed(final MotionEvent e) {
            if (downPoint != null && !ViewUtils.exceedsTouchSlop(context, downPoint.x, downPoint.y, (int) e.getRawX(), (int) e.getRawY())) {
                // Every FreeTextHandler of the controller finishes its editing before the new
                // annotation is created; only this handler passes true.
                for (SpecialModeHandler handler : modeController.creators) {
                    if (handler instanceof FreeTextHandler) {
                        ((FreeTextHandler) handler).finishEditing(handler == FreeTextHandler.this);
                    }
                }
                FreeTextHandler.this.createAnnotationAt(e.getX(), e.getY());
                return true;
            } else {
                return false;
            }
        }
    }

    private void createAnnotationAt(float x, float y) {
        if (document != null) {
            // If dpToPx gives 160 px and the zoom is 1.5, the square is 240 px on each side; the
            // cast truncates.
            int size = (int) (ViewUtils.dpToPx(pageLayout.getContext(), 80) * pageLayout.getState().zoomScale);
            RectF rect = new RectF(x, y, x + size, y + size); // Touch down point is the top left of the new rect.
            // Transform the rect from view coordinates to page coordinates
            MatrixUtils.inverseTransformRect(rect, pageLayout.getPdfToViewTransformation((Matrix) null));
            Size pageSize = document.getPageSize(pageLayout.getState().pageIndex);
            // The page rect is written with top = page height and bottom = 0, matching PDF's
            // upward y axis.
            RectUtils.clipTo(rect, new RectF(0, pageSize.height, pageSize.width, 0)); // Ensure that the rect stays within page bounds.

            // Schedule a scroll towards our newly created annotation
            pageLayout.getParentView().scrollToRect(rect, pageLayout.getState().pageIndex, 200, false);

            // Starts with empty contents, so an annotation left untyped is removed when editing
            // finishes.
            editingAnnotation = new FreeTextAnnotation(pageLayout.getState().pageIndex, rect, "");
            modeController.applyAnnotationDefaults(editingAnnotation);
            editingAnnotation.setColor(modeController.getColor());
            editingAnnotation.setTextSize(modeController.getLineWidth());

            final FreeTextAnnotation annotation = editingAnnotation;
            // The listener hears about the addition on the main thread after the async add
            // completes; selection follows later through onAnnotationUpdated.
            document.getDocument().annotationManager
                    .addAnnotationAsync(annotation)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleCompletableSubscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            FrameworkRegistry.getAnalyticsDispatcher().event("create_annotation").addAnnotationData(annotation).send();
                            modeController.getListener().onAnnotationAdded(annotation);
                        }
                    });
        }
    }

    public final void finishEditing(boolean editCurrent) {
        // Does nothing when no annotation is being edited; otherwise clears the selection before
        // the remove-or-notify step and the state reset.
        if (editingAnnotation == null) {
            return;
        }
        pageLayout.getPageEditor().clearSelection(false, editCurrent);
        if (!deleteEmptyAnnotation()) {
            notifyAnnotationCreated(editingAnnotation);
        }
        pendingSelect = false;
        editingAnnotation = null;
    }

}
