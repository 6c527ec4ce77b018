package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.base.SpecialModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

/**
 * Controls the editing of the selected annotation. {@link #refresh()} leaves the editing mode.
 */
public interface AnnotationEditingController extends SpecialModeController {

    /**
     * Nullable: check before use.
     */
    @Nullable
    AbstractAnnotation getAnnotation();

    /**
     * Registry of the listeners told about annotation editing.
     */
    @NonNull
    AnnotationListenerRegistry getSpecialModeManager();

    @NonNull
    PdfFragment getView();

    /**
     * Whether a change to the annotation is under way.
     */
    boolean isEditInProgress();

    void deleteAnnotation();

    /** Whether the inspector can show the properties of the edited annotation. */
    boolean shouldDisplayPicker();

    /** Shows the inspector with the properties of the edited annotation. */
    void showEditor();

    void finishEdit();

    /**
     * Counterpart of finishEdit.
     */
    void resetAnnotation();

    /** Attaches the part that works on the page for the edited annotation. */
    void setModeController(@NonNull ModeController modeController);

    /**
     * Counterpart of setModeController.
     */
    void releaseModeController();

    /** The inspector that shows the properties of the edited annotation; null lets it go. */
    void setInspector(@Nullable SpecialModeHandler inspector);

    /** Shows and reports a change made to the properties of the edited annotation. */
    void updateAnnotation();
}
