/*
 * Tracks which annotation is being edited and reports the start, change and stop of editing to
 * SpecialModeAnnotationListener. setAnnotation drives those transitions. deleteAnnotation,
 * resetAnnotation and updateAnnotation act on the current annotation through AnnotationUtils, and
 * do nothing when none is set. As in creation mode, an attached ModeController answers whether an
 * edit is in progress. A query made before a controller is attached makes the later attach notify
 * the listener.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.ModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

public final class AnnotationEditController extends BaseModeController implements AnnotationEditingController {

    @NonNull private final PdfFragment view;
    @NonNull private final SpecialModeAnnotationListener listener;

    public AnnotationEditController(@NonNull SpecialModeAnnotationListener listener,
                                    @NonNull PdfFragment view) {
        super(view.getContext(), view);
        this.view = view;
        this.listener = listener;
    }

    //region Internal State, Callbacks and Editing
    //region Editor
    @Nullable private AbstractAnnotation annotation;

    public final void setAnnotation(@Nullable AbstractAnnotation annotation) {
        // For null, the stop is reported before the field is cleared, so the listener can still
        // read the outgoing annotation through getAnnotation. A null while nothing is being edited
        // still reports a stop.
        if (annotation == null) {
            listener.onEditingStopped(this);
            this.annotation = null;
        } else if (this.annotation == null) {
            this.annotation = annotation;
            listener.onEditingStarted(this);
        } else {
            this.annotation = annotation;
            listener.onEditingChanged(this);
        }
    }

    @Override
    @Nullable
    public final AbstractAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    @NonNull
    public final AnnotationListenerRegistry getSpecialModeManager() {
        return listener;
    }

    @Override
    public final void deleteAnnotation() {
        final AbstractAnnotation annotation = this.annotation;
        // Requires an annotation, a fragment attached to an activity and a loaded document;
        // otherwise the call does nothing.
        if (annotation == null || view.getActivity() == null) {
            return;
        }
        PdfDocument document = view.getDocument();
        if (document == null) {
            return;
        }

        // The annotation is first removed from the document's annotation configuration, then
        // passed to AnnotationUtils together with the listener.
        document.getAnnotationConfiguration().removeAnnotation(annotation);

        AnnotationUtils.removeAnnotation(view, listener, annotation);
        // Sent only after the removal; putAnnotation adds annotation_type and page_index.
        FrameworkRegistry.getAnalyticsDispatcher().newEvent("delete_annotation").putAnnotation(annotation).send();
    }

    @Override
    public final boolean shouldDisplayPicker() {
        // Needs both a current annotation and an available inspector.
        return annotation != null && inspector != null && inspector.isAvailable();
    }

    @Override
    public final void showEditor() {
        if (shouldDisplayPicker()) {
            inspector.showInspector(true);
        }
    }

    @Override
    public final void refresh() {
        exitMode();
    }

    @Override
    public final void resetAnnotation() {
        final AbstractAnnotation annotation = this.annotation;
        if (annotation == null || view.getActivity() == null) {
            return;
        }
        // Calls refresh on the annotation before handing it to AnnotationUtils, which is the same
        // call updateAnnotation makes.
        annotation.refresh();

        AnnotationUtils.removeAnnotation(view, listener, annotation);
    }
    //endregion

    //region Helper
    //region Editor State Helper.
    @NonNull
    @Override
    public final PdfFragment getView() {
        return view;
    }

    @Override
    public final boolean isEditInProgress() {
        if (annotation == null) {
            return false;
        }
        // A query without a controller answers false and makes the next setModeController call
        // notify the listener through onEditingChanged.
        if (modeController == null) {
            pendingUpdate = true;
            return false;
        }
        return modeController.isInProgress();
    }

    @Override
    public final void finishEdit() {
        if (modeController == null) {
            return;
        }
        modeController.finish(true);
    }
    //endregion

    @Nullable private ModeController modeController;

    /**
     * Whether the edit state was queried before a mode controller was attached. A state update
     * will be issued as soon as a new mode controller is attached.
     */
    private boolean pendingUpdate;

    @Override
    public final void setModeController(@NonNull ModeController handler) {
        // Replacing an earlier mode controller requires a state update.
        if (modeController != null) {
            pendingUpdate = true;
        }

        modeController = handler;

        // Notify the listener about the pending state update.
        if (pendingUpdate) {
            listener.onEditingChanged(this);
        }
    }

    @Override
    public final void releaseModeController() {
        modeController = null;
    }

    @Nullable private com.pspdfkit.ui.special_mode.controller.SpecialModeHandler inspector;

    @Override
    public final void setInspector(@Nullable com.pspdfkit.ui.special_mode.controller.SpecialModeHandler inspector) {
        this.inspector = inspector;
    }

    @Override
    public final void updateAnnotation() {
        if (annotation != null) {
            // Renders the page again with the changed annotation and tells the listener.
            AnnotationUtils.removeAnnotation(view, listener, annotation);
        }
    }
    //endregion
}
