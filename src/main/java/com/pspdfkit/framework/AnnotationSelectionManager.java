package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Manages selected annotations.
 */
public final class AnnotationSelectionManager
        implements AnnotationTextEditor.TextEditorListener,
        AnnotationListenerRegistry.AnnotationSelectionListener {

    /**
     * List of annotation types that are allowed for selection by default.
     */
    private static final EnumSet<AnnotationType> selectableTypes = EnumSet.noneOf(AnnotationType.class);

    static {
        selectableTypes.add(AnnotationType.INK);
        selectableTypes.add(AnnotationType.FREETEXT);
        selectableTypes.add(AnnotationType.NOTE);
        selectableTypes.add(AnnotationType.HIGHLIGHT);
        selectableTypes.add(AnnotationType.SQUIGGLY);
        selectableTypes.add(AnnotationType.STRIKEOUT);
        selectableTypes.add(AnnotationType.UNDERLINE);
        selectableTypes.add(AnnotationType.STAMP);
        selectableTypes.add(AnnotationType.LINE);
    }

    /**
     * List of annotation types that are allowed for editing by default.
     */
    private static final EnumSet<AnnotationType> editableTypes = EnumSet.noneOf(AnnotationType.class);

    static {
        editableTypes.add(AnnotationType.INK);
        editableTypes.add(AnnotationType.FREETEXT);
        editableTypes.add(AnnotationType.NOTE);
        editableTypes.add(AnnotationType.STAMP);
        editableTypes.add(AnnotationType.LINE);
    }

    @NonNull
    final PageLayout pageLayout;

    @NonNull
    SpecialModeAnnotationListener listener;

    /**
     * The list of annotations that are currently selected or in edit mode.
     * <p>
     * This list should never be null.
     */
    @NonNull
    public List<AbstractAnnotation> selectedAnnotations = new ArrayList<>();

    @Nullable
    private AnnotationSelectionView.ResizeParams transformState;

    @NonNull
    public final AnnotationSelectionView selectionView;

    @NonNull
    private final PSPDFConfiguration configuration;

    public final GestureListener gestureListener;

    /**
     * Matrix applied to the view.
     */
    @NonNull
    private final Matrix matrix = new Matrix();

    /**
     * The list of annotations that are currently on this page.
     */
    @NonNull
    public List<AbstractAnnotation> pageAnnotations;

    public EventBus eventBus;

    /**
     * If set to <code>true</code> it will suppress the deselect event.
     */
    boolean suppressDeselect;

    /**
     * <code>true</code> if an annotation is currently being selected (or in edit mode).
     */
    private boolean selectionActive;

    @NonNull
    private final AnnotationEditingConfiguration annotationConfig;

    @NonNull
    private EnumSet<AnnotationType> allowedTypes;

    public AnnotationSelectionManager(@NonNull PageLayout pageLayout, @NonNull PSPDFConfiguration configuration,
            @NonNull SpecialModeAnnotationListener listener) {
        this.pageLayout = pageLayout;
        this.pageAnnotations = new ArrayList<>();
        this.configuration = configuration;
        this.listener = listener;
        this.annotationConfig = CollectionUtils.getAnnotationConfiguration(pageLayout.getContext(), configuration);
        this.selectionView = new AnnotationSelectionView(pageLayout, annotationConfig);
        this.gestureListener = new AnnotationGestureListener();
        allowedTypes = EnumSet.noneOf(AnnotationType.class);
    }

    /**
     * Clears any existing selections and allows an annotation to be selected without animations.
     *
     * @param annotation the annotation to be selected.
     */
    public final void select(@NonNull AbstractAnnotation... annotation) {
        selectAnnotations(false, true, annotation);
    }

    /**
     * Clears any existing selections and selects the given annotations.
     *
     * @param animated            flag signaling if this annotation selection should be animated or not.
     * @param forceRendering      flag signaling if the ready call back should wait till the annotation is rendered
     *                            before setting the page as selected.
     * @param annotationsToSelect the list of annotation to be selected.
     */
    public final void selectAnnotations(boolean animated, boolean forceRendering,
            @NonNull AbstractAnnotation... annotationsToSelect) {
        // With more than one annotation, every selectable one must also be editable; for example
        // ink plus highlight throws, while a single non-editable annotation is always accepted.
        if (annotationsToSelect.length > 1) {
            int selectableCount = 0;
            int editableCount = 0;
            for (AbstractAnnotation annotation : annotationsToSelect) {
                if (isSelectable(annotation)) {
                    selectableCount++;

                    if (isEditable(annotation)) {
                        editableCount++;
                    }
                }
            }

            // Annotations that are not selectable are left out of both counts, so they never cause
            // the exception.
            if (selectableCount > 1 && editableCount != selectableCount) {
                throw new IllegalArgumentException(
                        "Can't select multiple annotations that does not support multi selection.");
            }
        }

        // Any earlier selection is cleared with its deselect suppressed, so listeners see the
        // change as a switch rather than a dismissal.
        if (selectionActive) {
            // Clear any old selections.
            clearSelection(true, true);
        }
        selectionActive = true;

        // Create views for the annotations we want to edit.
        final ReadyTracker readyTracker = new ReadyTracker();
        final List<AnnotationView> views = new ArrayList<>(annotationsToSelect.length);

        // The style is applied before views are created so that new edit boxes pick up the current
        // configuration.
        selectionView.applyAnnotationStyle(annotationConfig);

        boolean waitForRender = false;
        for (final AbstractAnnotation annotation : annotationsToSelect) {
            // Track the selection.
            FrameworkRegistry.getAnalyticsDispatcher().event("select_annotation").addAnnotationData(annotation)
                    .send();

            // The listener may veto each annotation; vetoed or non-selectable ones are skipped
            // silently and never added.
            if (!isSelectable(annotation) || !listener.onInteractionHandled(selectionView, annotation, animated)) {
                continue;
            }

            // Non-editable annotations are still recorded as selected even though they get no
            // view; clearSelection relies on this to notify them separately.
            selectedAnnotations.add(annotation);

            if (!isEditable(annotation)) {
                // If we can't edit the annotation we don't need to create anything, so continue.
                continue;
            }

            Context context = pageLayout.getContext();
            AnnotationView view = null;
            // Create custom edit modes for FreeText and Note.
            switch (annotation.getType()) {
                // An existing note view is reused, otherwise one is created and made visible.
                // Either way it is taken off the page, because it will be placed inside the
                // selection view.
                case NOTE:
                    final NoteAnnotation noteAnnotation = (NoteAnnotation) annotation;
                    view = pageLayout.getNoteAnnotationView(noteAnnotation);
                    if (view == null) {
                        view = pageLayout.createNoteAnnotationView(noteAnnotation);
                        view.getView().setVisibility(View.VISIBLE);
                    }
                    pageLayout.removeView(view.getView());
                    break;
                case FREETEXT:
                    view = new AnnotationTextEditor(context, matrix, this);
                    view.setAnnotation(annotation);
                    view.getView().setLayoutParams(
                            new ZoomablePageLayout.PageLayoutParams(annotation.getBoundingBox(),
                                    ZoomablePageLayout.PageLayoutParams.LayoutMode.SCREEN));
                    break;
                default:
                    break;
            }
            // Any editable type without a dedicated editor, and any note case that produced no
            // view, falls back to an image view sized to the annotation's bounding box.
            if (view == null) {
                // Create an editable view of the annotation and remove from the page.
                view = new AnnotationImageView(context);
                view.setAnnotation(annotation);
                view.getView().setLayoutParams(
                        new ZoomablePageLayout.PageLayoutParams(annotation.getBoundingBox(),
                                ZoomablePageLayout.PageLayoutParams.LayoutMode.SCREEN));
            }
            views.add(view);

            // Add it to our ready trackers and add an OnReadyForDisplayCallback.
            final AnnotationView readyView = view;
            // The view is registered before its callback is set, so a view that becomes ready
            // early is removed from a set that already holds it.
            readyTracker.add(readyView);
            readyView.setOnReadyForDisplayCallback(new AnnotationView.OnReadyForDisplayCallback() {
                @Override
                public void onReadyForDisplay(@NonNull AnnotationView view) {
                    // The callback unregisters itself, so each view can complete the tracker at
                    // most once.
                    view.setOnReadyForDisplayCallback(null);
                    readyTracker.remove(view);
                }
            });

            // If the annotation is text editable, hide it (for a second) so that it's not apparent that we're creating
            // a new view & an editing view for it.
            if (readyView.isTextEditable()) {
                // With forced rendering, hiding is delayed until the page update finishes, so the
                // rendered page and the editor are not shown out of step.
                if (forceRendering) {
                    waitForRender = true;
                } else {
                    pageLayout.getState().hideAnnotation(readyView.getAnnotation());
                }
            }
        }

        // Nothing was selected.
        if (selectedAnnotations.isEmpty()) {
            // If every annotation was skipped, the manager goes back to inactive and no selection
            // view is added.
            selectionActive = false;
            return;
        }

        // Bring the view to the front to make sure it layers properly on top of the page content.
        pageLayout.bringToFront();

        // Add our 'edit boxes' to the selection view.
        selectionView.setVisibility(View.INVISIBLE);
        selectionView.setSelectedViews(views.toArray(new AnnotationView[views.size()]));
        pageLayout.addView(selectionView);

        final boolean waitForRenderFinal = waitForRender;

        // Show the selection once all views are ready for display.
        readyTracker.callOnReady(new ReadyTracker.ReadyCallback() {
            @Override
            public void onReady() {
                // Text editors are hidden on the page only after the page update completes, and
                // the selection is shown on the next page state change.
                if (waitForRenderFinal) {
                    // Refresh the page, properly, and then make the sub-views visible again.
                    createPageUpdate().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleCompletableSubscriber<Void>() {
                                @Override
                                public void onCompleted() {
                                    try {
                                        // Refresh the view visibility.
                                        for (AnnotationView view : views) {
                                            if (view.isTextEditable()) {
                                                pageLayout.getState().hideAnnotation(view.getAnnotation());
                                            }
                                        }
                                        pageLayout.getPageView().addListener(new PageView.PageStateListener() {
                                            @Override
                                            public void onStateChanged(@NonNull PageView view, @NonNull int page) {
                                                showSelection();
                                            }
                                        });
                                    } catch (IllegalStateException e) {
                                        PdfLog.warn(2, "PSPDFKit.PageEditor",
                                                "Attempted to refresh page render after rebinding...");
                                    }
                                }
                            });
                } else {
                    showSelection();
                }
            }

            private void showSelection() {
                // Showing the selection resets the flag that clearSelection may have set, so later
                // deselects are reported again.
                suppressDeselect = false;
                selectionView.setVisibility(View.VISIBLE);
                for (AbstractAnnotation annotation : selectedAnnotations) {
                    listener.onAnnotationSelectionChanged(annotation, animated);
                }
            }
        });
    }

    @Override
    public final void onAnnotationSelected(@NonNull AbstractAnnotation annotation, boolean animated) {
        try {
            // A selection on another page, or of an annotation not selected here, clears this
            // page's selection with its deselect suppressed.
            if (annotation.getPageIndex() != pageLayout.getState().pageIndex || !Collections.unmodifiableList(
                    selectedAnnotations).contains(annotation)) {
                clearSelection(true, true);
            }
        } catch (IllegalStateException ex) {
            // In case the page state is not attached we can not properly determine the page index.
            clearSelection(true, false);
        }
    }

    @Override
    public final boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller,
            @NonNull AbstractAnnotation annotation, boolean selected) {
        return true;
    }

    @NonNull
    public final List<AnnotationView> getSelectedViews() {
        // Only children that are AnnotationView instances are returned; other children of the
        // selection view are skipped.
        List<AnnotationView> annotationViews = new ArrayList<>(selectionView.getChildCount());

        for (int i = 0, size = selectionView.getChildCount(); i < size; i++) {
            View view = selectionView.getChildAt(i);
            if (view instanceof AnnotationView) {
                annotationViews.add((AnnotationView) view);
            }
        }

        return annotationViews;
    }

    public final boolean dismissSelection() {
        return clearSelection(true, false);
    }

    /**
     * Returns false and does nothing when no selection is active, so repeated calls are harmless.
     */
    public final boolean clearSelection(boolean selectionWasInvalidated, boolean suppressDeselect) {
        if (!selectionActive) {
            // If there's no active selection, we can not dismiss the selection.
            return false;
        }
        selectionActive = false;

        this.suppressDeselect = suppressDeselect;

        // A copy is taken before the field is cleared, so listeners called below see an empty
        // selection and the copy still lists what was selected.
        final List<AbstractAnnotation> selectedAnnotations = new ArrayList<>(this.selectedAnnotations);

        this.selectedAnnotations.clear();

        pageLayout.removeView(selectionView);

        // Add views back to the page and detach them from the selection view to avoid touch handling.
        boolean requestedPageCommit = false;
        // Views are detached from the selection view and put back on the page, so the selection
        // view no longer handles their touches.
        AnnotationView[] views = selectionView.detachAnnotationViews();
        for (AnnotationView view : views) {
            view.stopEditing();
            pageLayout.getState().showAnnotation(view.getAnnotation());
            pageLayout.addView(view.getView());

            // After this loop, the copy holds only the non-editable annotations that never had a
            // view; they are notified separately below.
            selectedAnnotations.remove(view.getAnnotation());

            // Only attached annotations are refreshed, and only an attached text editor triggers a
            // page re-render.
            if (view.getAnnotation().isAttached()) {
                view.getAnnotation().refresh();
                if (view.isTextEditable()) {
                    requestedPageCommit = true;
                }
            }

            if (selectionWasInvalidated) {
                listener.onAnnotationEditModeChanged(view.getAnnotation(), suppressDeselect);
            }
        }

        if (selectionWasInvalidated) {
            for (AbstractAnnotation annotation : selectedAnnotations) {
                listener.onAnnotationEditModeChanged(annotation, suppressDeselect);
            }
        }

        selectedAnnotations.clear();

        // Explicitly refresh the page to remove editing borders and information.
        final PageLayout pageLayout = this.pageLayout;
        final AnnotationView[] finalViews = views;
        (requestedPageCommit ? createPageUpdate() : Completable.complete()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleCompletableSubscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        pageLayout.getPageView().addListener(new PageView.PageStateListener() {
                            @Override
                            public void onStateChanged(@NonNull PageView view, @NonNull int page) {
                                for (AnnotationView annotationView : finalViews) {
                                    // Persistent views such as note views stay on the page; all
                                    // other temporary edit views are removed once the page has
                                    // been redrawn.
                                    if (annotationView instanceof PersistentAnnotationView) {
                                        continue;
                                    }
                                    pageLayout.removeView(annotationView.getView());
                                }
                            }
                        });
                    }
                });

        return true;
    }

    /**
     * The page is re-rendered on the computation scheduler; callers switch back to the main thread
     * themselves.
     */
    final Completable createPageUpdate() {
        Completable completable = FrameworkRegistry.getManager()
                .updatePage(pageLayout.getState().document.getDocument(), pageLayout.getState().pageIndex);
        FrameworkRegistry.getCache();
        return completable.subscribeOn(Schedulers.computation());
    }

    @Override
    public final void onSelectionChanged(int selectionStart, int selectionEnd) {
        // Moving the text cursor changes nothing of the selection.
    }

    @Override
    public final void onTextChanged() {
        // The editor keeps the typed text in its annotation; the page shows it once editing ends.
    }

    @Override
    public final void onBoundsChanged(@NonNull RectF bounds) {
        // The selection frame follows the editor while its text grows or shrinks.
        selectionView.getLayoutParams().pageRect.getPageRect().set(bounds);
        selectionView.requestLayout();
    }

    @Override
    public final boolean isFocusRetained() {
        // The text editor keeps its focus while its annotation stays selected.
        return selectionActive;
    }

    public final boolean shouldSuppressDeselect() {
        return suppressDeselect;
    }

    public final boolean handleTouch(MotionEvent event) {
        // Touches are forwarded only while a selection is active and the touch falls inside the
        // selection view.
        if (selectionActive && selectionView.containsTouch(event)) {
            return selectionView.dispatchTouchEvent(event);
        }
        return false;
    }

    public final void onWindowResized(int width, int height) {
        // The event is posted only when the height is strictly greater than the width; a square or
        // landscape size posts nothing.
        if (height - width > 0) {
            eventBus.post(new DocumentEvents.LayoutModeChangedEvent(1));
        }
    }

    public final void onTextEditorDismissed() {
        // Each selected free text annotation is reported as added once its text editor closes.
        for (AbstractAnnotation annotation : Collections.unmodifiableList(selectedAnnotations)) {
            if (annotation instanceof FreeTextAnnotation) {
                listener.onAnnotationAdded(annotation);
            }
        }
    }

    public final void scrollToRect(@NonNull final RectF rect) {
        // The scroll is posted 8 ms later and animated over 200 ms on this page's index.
        pageLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageLayout.getParentView().scrollToRect(rect, pageLayout.getState().pageIndex, 200L, false);
            }
        }, 8L);
    }

    public final void loadEditableTypes(@NonNull PdfDocument document) {
        final AnnotationEditingConfiguration configuration = CollectionUtils.getAnnotationConfiguration(
                pageLayout.getContext(), this.configuration);

        // If editing is disabled or the document lacks the annotations and forms permission, the
        // allowed set stays empty, so nothing can be selected.
        if (FrameworkRegistry.getSettings().isAnnotationEditingEnabled(pageLayout.getContext(), this.configuration)
                && document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS)) {
            // Configured editable types take priority; the default selectable types are used only
            // when the configuration lists none.
            if (configuration.getEditableAnnotationTypes().size() > 0) {
                for (AnnotationType type : configuration.getEditableAnnotationTypes()) {
                    allowedTypes.add(type);
                }
                return;
            }
            allowedTypes = selectableTypes;
        }
    }

    /**
     * Returns <code>true</code> if the annotation can be selected, otherwise <code>false</code>.
     */
    private boolean isSelectable(@NonNull AbstractAnnotation annotation) {
        // This depends on loadEditableTypes having run first; before that, the set is empty and
        // every check returns false.
        return allowedTypes.contains(annotation.getType());
    }

    /**
     * Returns <code>true</code> if the annotation can be edited, otherwise <code>false</code>.
     * <p>
     * Only ink, free text, note, stamp and line annotations can be edited.
     */
    public static boolean isEditable(@NonNull AbstractAnnotation annotation) {
        // This is static and ignores the configuration: only the built-in editable types count.
        return editableTypes.contains(annotation.getType());
    }

    public final boolean hitsSelectedAnnotation(@NonNull MotionEvent tap) {
        List<AbstractAnnotation> annotations = Collections.unmodifiableList(selectedAnnotations);
        if (annotations.isEmpty()) {
            // If we have no annotations selected we can save the hit testing.
            return false;
        }

        // Non-selectable annotations are included in the hit test here, but only matches that are
        // currently selected count as hits.
        List<AbstractAnnotation> tappedAnnotations = findAnnotationsAt(tap.getX(), tap.getY(), true, true);
        if (tappedAnnotations.isEmpty()) {
            // If we touched nothing we can save the cycles too.
            return false;
        }

        for (AbstractAnnotation annotation : annotations) {
            if (tappedAnnotations.contains(annotation)) {
                return true;
            }
        }

        // We found no tapped annotations that is currently selected.
        return false;
    }

    /**
     * Find the list of annotations that are at the given point.
     *
     * @param x                          the point on the x-axis.
     * @param y                          the point on the y-axis.
     * @param allowNonSpecialModeActions flag signaling if we should consider non selectable items.
     * @param findAll                    flag signaling if we should return the first found item or all items.
     * @return the list of annotation at that point.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @NonNull
    private List<AbstractAnnotation> findAnnotationsAt(float x, float y, boolean allowNonSpecialModeActions,
            boolean findAll) {
        List<AbstractAnnotation> result = new ArrayList<>();
        if (pageAnnotations.isEmpty()) {
            return result;
        }

        // Check if we touch any annotations.
        RectF localRect = new RectF();
        RectF pageRect = new RectF();
        boolean hit;

        // Small annotations are grown to a minimum touch size, centred on the original box. For
        // example, with a minimum of 48 and a box 20 wide, the difference is 28, so each side
        // moves out by 14.
        int minEditableAnnotationSize = pageLayout.getResources()
                .getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size);

        for (AbstractAnnotation annotation : pageAnnotations) {
            if (!allowNonSpecialModeActions && !isSelectable(annotation)) {
                continue;
            }

            MatrixUtils.transformRectTo(annotation.readBoundingBox(localRect), pageRect, matrix);
            // TODO: move this out of here
            final Size minimalSizeOnScreen = new Size(minEditableAnnotationSize, minEditableAnnotationSize);
            float diff = minimalSizeOnScreen.width - pageRect.width();
            if (diff > 0) {
                pageRect.left -= diff / 2;
                pageRect.right += diff / 2;
            }

            diff = minimalSizeOnScreen.height - pageRect.height();
            if (diff > 0) {
                pageRect.top -= diff / 2;
                pageRect.bottom += diff / 2;
            }

            // After the matrix transform, top may lie below bottom, so both orientations are
            // tested; edges are half-open.
            if (pageRect.bottom > pageRect.top) {
                hit = x >= pageRect.left && x < pageRect.right && y >= pageRect.top && y < pageRect.bottom;
            } else {
                hit = x >= pageRect.left && x < pageRect.right && y >= pageRect.bottom && y < pageRect.top;
            }

            if (hit) {
                result.add(annotation);
                // Without findAll, only the first hit in page order is returned.
                if (!findAll) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Handles the gestures for annotation selection on the page.
     */
    final class AnnotationGestureListener extends GestureListenerAdapter {
        private boolean hasPressedAnnotation;

        @Override
        public final void onDown(MotionEvent e) {
            // The page transform is captured on each down event; hit testing and scroll deltas
            // both use it.
            pageLayout.getPdfToViewTransformation(matrix);
            hasPressedAnnotation = annotationAt(e, true) != null;
        }

        @Override
        public final void onShowPress(MotionEvent e) {
            selectionView.activateChildTouch();
            refreshAnnotations();
        }

        @Override
        public final void onUp(MotionEvent e) {
            refreshAnnotations();
        }

        /**
         * Every child is cast to AnnotationView, so the selection view must hold only annotation
         * views at this point.
         */
        private void refreshAnnotations() {
            AnnotationSelectionView selectionView = AnnotationSelectionManager.this.selectionView;
            // First refresh over the annotations attributes to support group styling.
            for (int i = 0, size = selectionView.getChildCount(); i < size; i++) {
                AnnotationView childView = (AnnotationView) selectionView.getChildAt(i);
                if (!childView.getAnnotation().isAttached()) {
                    continue;
                }
                childView.getAnnotation().refresh();
            }

            // Notify the model about our changes, so that we can update it.
            final AnnotationProvider documentList = pageLayout.getState().document.getDocument();
            AbstractAnnotation annotation;
            for (int i = 0, size = AnnotationSelectionManager.this.selectionView.getChildCount(); i < size; i++) {
                annotation = ((AnnotationView) AnnotationSelectionManager.this.selectionView.getChildAt(i))
                        .getAnnotation();
                AnnotationUtils.removeAnnotationAndNotify(documentList, listener, annotation);
            }
        }

        @Override
        public final boolean onTapStarted(MotionEvent e) {
            // Taps are claimed only when a selection exists or the press landed on an annotation.
            return selectionActive || hasPressedAnnotation;
        }

        @Override
        public final boolean onSingleTap(MotionEvent e) {
            if (selectionActive && selectionView.containsTouch(e)) {
                transformState = null;
                // If we have an active selection, let our selection view try to handle the event.
                if (!selectionView.activateChildTouch() && selectionView.getChildCount() == 1) {
                    // If we can't activate the child touch, our selection view might be configured to only
                    // allow a single click and not activate any children.
                    // Still allow children to handle this click event.
                    selectionView.getChildAt(0).performClick();
                }
                return true;
            }

            // We need to clear the old selection; if handling this event causes a new selection,
            // that selection will set 'selectionActive' to true to reset this.
            AbstractAnnotation annotation = annotationAt(e, true);
            // The deselect is suppressed only when a selectable annotation was tapped; handled is true
            // if an old selection was cleared.
            boolean handled = clearSelection(true, annotation != null && isSelectable(annotation));

            // If we found an annotation, create a new selection view for it.
            if (annotation != null) {
                if (!isSelectable(annotation)) {
                    // A non-selectable note can still open for viewing when note viewing is
                    // enabled.
                    if (annotation.getType() == AnnotationType.NOTE && FrameworkRegistry.getSettings()
                            .isNoteViewingEnabled()) {
                        eventBus.post(
                                new DocumentEvents.AnnotationSelectionEvent(annotation,
                                        false, true));
                    }
                } else {
                    handled = true;
                    select(annotation);
                }
            }
            return handled;
        }

        @Override
        public final boolean onDoubleTapStarted(MotionEvent e) {
            return selectionActive
                    && selectionView.containsTouch(e)
                    && selectionView.getChildCount() == 1;
        }

        @Override
        public final boolean onDoubleTapConfirmed(MotionEvent e) {
            // Handle double tap to edit text annotations.
            if (!selectionActive
                    || !selectionView.containsTouch(e)
                    || selectionView.getChildCount() != 1
                    || selectionView.activateChildTouch()) {
                return false;
            }

            if (selectionView.getChildAt(0) instanceof PersistentAnnotationView) {
                eventBus.post(
                        new DocumentEvents.AnnotationSelectionEvent(
                                ((PersistentAnnotationView) selectionView.getChildAt(0))
                                        .getAnnotation(), false));
                return true;
            }
            return false;
        }

        @Override
        public final boolean onLongPressStarted() {
            return hasPressedAnnotation;
        }

        @Override
        public final boolean onLongPressed(MotionEvent e) {
            AbstractAnnotation annotation = annotationAt(e, false);

            // A long press selects only editable annotations, and only while child touch is off;
            // dragging starts right away when allowed.
            if (annotation != null && !selectionView.childTouchEnabled && isEditable(annotation)) {
                clearSelection(true, true);
                select(annotation);
                pageLayout.requestDisallowInterceptTouchEvent(true);

                if (selectionView.getDraggingEnabled()) {
                    transformState = new AnnotationSelectionView.ResizeParams();
                }
            }

            // The press is reported as consumed for any editable annotation under the finger, even
            // if nothing was selected.
            return annotation != null && isEditable(annotation);
        }

        @Override
        public final boolean onScrollStarted(MotionEvent e) {
            transformState = null;
            if (selectionActive) {
                // Resize this annotation.
                AnnotationSelectionView.ResizeParams resize = null;
                // Check if we are touching something in the selection view to try and resize it.
                if (!selectionView.childTouchEnabled) {
                    // Find the resize handle under the touch point, if any.
                    AnnotationSelectionView.HandlePosition position = null;
                    if (selectionView.editingEnabled && selectionView.resizeEnabled) {
                        // The touch is converted into selection view coordinates, to match the
                        // stored handle positions.
                        float touchX = e.getX() - selectionView.getLeft();
                        float touchY = e.getY() - selectionView.getTop();
                        for (Map.Entry<AnnotationSelectionView.HandlePosition, Point> entry
                                : selectionView.handlePositions.entrySet()) {
                            AnnotationSelectionView.HandlePosition handle = entry.getKey();
                            // Edge handles are skipped when resizing along their axis is disabled.
                            if (!selectionView.showTopBottomHandles
                                    && (handle == AnnotationSelectionView.HandlePosition.TOP_CENTER
                                    || handle == AnnotationSelectionView.HandlePosition.BOTTOM_CENTER)
                                    || !selectionView.showLeftRightHandles
                                    && (handle == AnnotationSelectionView.HandlePosition.CENTER_LEFT
                                    || handle == AnnotationSelectionView.HandlePosition.CENTER_RIGHT)) {
                                continue;
                            }
                            Point point = entry.getValue();
                            // A handle is hit inside a square of side twice the touch radius
                            // centred on its point; the first match wins.
                            if (touchX >= point.x - selectionView.maxHandleSize
                                    && touchX < point.x + selectionView.maxHandleSize
                                    && touchY >= point.y - selectionView.maxHandleSize
                                    && touchY < point.y + selectionView.maxHandleSize) {
                                position = handle;
                                break;
                            }
                        }
                    }
                    if (position != null) {
                        switch (position) {
                            case TOP_LEFT:
                                resize = new AnnotationSelectionView.ResizeParams(position, false, true, false, true);
                                break;
                            case TOP_CENTER:
                                resize = new AnnotationSelectionView.ResizeParams(position, false, true, true, true);
                                break;
                            case TOP_RIGHT:
                                resize = new AnnotationSelectionView.ResizeParams(position, false, false, true, true);
                                break;
                            case CENTER_LEFT:
                                resize = new AnnotationSelectionView.ResizeParams(position, true, true, false, true);
                                break;
                            case CENTER_RIGHT:
                                resize = new AnnotationSelectionView.ResizeParams(position, true, false, true, true);
                                break;
                            case BOTTOM_LEFT:
                                resize = new AnnotationSelectionView.ResizeParams(position, true, true, false, false);
                                break;
                            case BOTTOM_CENTER:
                                resize = new AnnotationSelectionView.ResizeParams(position, true, true, true, false);
                                break;
                            case BOTTOM_RIGHT:
                                resize = new AnnotationSelectionView.ResizeParams(position, true, false, true, false);
                                break;
                            default:
                                resize = new AnnotationSelectionView.ResizeParams();
                        }
                        // The starting bounds are copied, so the resize works on its own
                        // rectangle.
                        resize.handleBounds = new RectF(selectionView.getLayoutParams().pageRect.getPageRect());
                    } else if (selectionView.containsTouch(e)) {
                        if (selectionView.draggingEnabled) {
                            resize = new AnnotationSelectionView.ResizeParams();
                        }
                    }
                }

                // A null state means later scroll events fall through and are not treated as a
                // drag.
                transformState = resize;

                if (transformState != null) {
                    // A zero drag initialises the handle state before any real movement arrives.
                    selectionView.dragHandle(0, 0, transformState);
                    pageLayout.requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }

            // Without a selection, a scroll is claimed only when the press began on an annotation.
            return !selectionActive && hasPressedAnnotation;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (transformState != null) {
                // If we have attached handles to our selection view, forward the event to it.
                // Scroll inverted deltas, as they're defined comparing e2 to e1.
                float transformedDistanceX = -MatrixUtils.inverseTransformLength(distanceX, matrix);
                float transformedDistanceY = MatrixUtils.inverseTransformLength(distanceY, matrix);
                selectionView.dragHandle(transformedDistanceX, transformedDistanceY, transformState);

                return true;
            }

            return false;
        }

        @Nullable
        private AbstractAnnotation annotationAt(MotionEvent event, boolean allowNonSpecialModeActions) {
            List<AbstractAnnotation> items = findAnnotationsAt(event.getX(), event.getY(),
                    allowNonSpecialModeActions, false);
            // Only the first hit is requested, so the result holds at most one annotation.
            if (items == null || items.size() <= 0) {
                return null;
            }
            return items.get(0);
        }
    }

    /**
     * Helper class to track and run callbacks once all visual views have ran rendering.
     */
    static final class ReadyTracker {
        /**
         * Callback to be called when this tracker has finished.
         */
        interface ReadyCallback {
            /**
             * Called when this tracker has finished loading all the added views.
             */
            void onReady();
        }

        /**
         * Collection of current views we're checking for callbacks.
         */
        @NonNull
        private final Set<AnnotationView> pending = Collections.synchronizedSet(new HashSet<AnnotationView>());

        /**
         * Main ready callback definition.
         */
        @Nullable
        private ReadyCallback callback;

        private ReadyTracker() {
        }

        /**
         * Add a view to the ready queue.
         *
         * @param view the view to be placed in the queue.
         */
        void add(@NonNull AnnotationView view) {
            // Views must all be added before callOnReady; adding afterwards throws.
            if (callback != null) {
                throw new IllegalStateException("Calling add() not allowed after callOnReady().");
            }
            pending.add(view);
        }

        /**
         * Removes the view from the ready queue.
         *
         * @param view the view to be removed from the queue.
         */
        void remove(@NonNull AnnotationView view) {
            pending.remove(view);
            // The callback fires once, on the removal that empties the set, and is then cleared.
            if (callback != null && pending.isEmpty()) {
                callback.onReady();
                callback = null;
            }
        }

        /**
         * Attach a ready callback to the ready trackers.
         */
        void callOnReady(@NonNull ReadyCallback readyCallback) {
            this.callback = readyCallback;
            // If every view was already ready, or none were added, the callback runs immediately.
            if (pending.isEmpty()) {
                callback.onReady();
                callback = null;
            }
        }
    }
}
