package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

/**
 * Manages the different annotation modes and events of the currently visible and attached document.
 * Controls and observes the creation, editing and selection of annotations.
 */
public interface SpecialModeAnnotationListener extends AnnotationListenerRegistry {

    /**
     * Returns whether the interaction on the annotation was handled; firstTap tells whether this
     * is the first tap on it.
     */
    @UiThread
    boolean onInteractionHandled(@NonNull AnnotationSelectionController controller, @NonNull AbstractAnnotation annotation, boolean firstTap);

    /**
     * Reports that an annotation was selected or deselected; unlike the other callbacks, it
     * carries no UI thread annotation.
     */
    void onAnnotationSelectionChanged(@NonNull AbstractAnnotation annotation, boolean selected);

    /**
     * Called when the editing mode of an annotation changes.
     */
    @UiThread
    void onAnnotationEditModeChanged(@NonNull AbstractAnnotation annotation, boolean canceled);

    /**
     * Called after an annotation is added.
     */
    @UiThread
    void onAnnotationAdded(@NonNull AbstractAnnotation annotation);

    /**
     * Called immediately after entering the creation mode.
     */
    @UiThread
    void onCreationModeEntered(@NonNull AnnotationCreationController controller);

    /**
     * Called when the creation mode is exited.
     */
    @UiThread
    void onCreationModeExited(@NonNull AnnotationCreationController controller);

    /**
     * Called when the creation mode changes while it stays active, e.g. when another creation
     * tool is selected.
     */
    @UiThread
    void onCreationModeChanged(@NonNull AnnotationCreationController controller);

    /**
     * Called after a style is changed.
     */
    @UiThread
    void onCreationModeStyleChanged(@NonNull AnnotationCreationController controller);

    /**
     * Called when the edit mode is entered.
     */
    @UiThread
    void onEditingStarted(@NonNull AnnotationEditingController controller);

    /**
     * Called after exiting edit mode.
     */
    @UiThread
    void onEditingStopped(@NonNull AnnotationEditingController controller);

    /**
     * Called when the edit mode changes while it stays active, e.g. when a new annotation is selected.
     */
    @UiThread
    void onEditingChanged(@NonNull AnnotationEditingController controller);

}
