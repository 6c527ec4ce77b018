package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

/**
 * Registry for the listeners that are related to annotations and annotation modes.
 */
public interface AnnotationListenerRegistry {

    /**
     * Register a {@link AnnotationSelectionListener} to get called when annotations are selected.
     */
    void registerAnnotationSelectedListener(@NonNull AnnotationSelectionListener annotationSelectedListener);

    /**
     * Unregister a {@link AnnotationSelectionListener} that was registered before.
     */
    void unregisterAnnotationSelectedListener(@NonNull AnnotationSelectionListener annotationSelectedListener);

    /**
     * Register a {@link AnnotationDeselectedListener} to get called when an annotation gets deselected.
     */
    void registerAnnotationDeselectedListener(@NonNull AnnotationDeselectedListener annotationDeselectedListener);

    /**
     * Unregister a {@link AnnotationDeselectedListener} that was registered before.
     */
    void unregisterAnnotationDeselectedListener(@NonNull AnnotationDeselectedListener annotationDeselectedListener);

    /**
     * Register a {@link AnnotationUpdatedListener} to get called when an annotation is updated.
     */
    void registerAnnotationUpdatedListener(@NonNull AnnotationUpdatedListener annotationUpdatedListener);

    /**
     * Unregister a {@link AnnotationUpdatedListener} that was registered before.
     */
    void unregisterAnnotationUpdatedListener(@NonNull AnnotationUpdatedListener annotationUpdatedListener);

    /**
     * Register a {@link CreationModeChangeListener} to get called when the state of the creation mode changes.
     */
    void registerAnnotationCreationModeChangeListener(@NonNull CreationModeChangeListener creationModeChangeListener);

    /**
     * Unregister a {@link CreationModeChangeListener} that was registered before.
     */
    void unregisterAnnotationCreationModeChangeListener(@NonNull CreationModeChangeListener creationModeChangeListener);

    /**
     * Register a {@link CreationModeSettingsChangeListener} to get called when the creation mode settings change.
     */
    void registerAnnotationCreationModeSettingsChangeListener(@NonNull CreationModeSettingsChangeListener creationModeSettingsChangeListener);

    /**
     * Unregister a {@link CreationModeSettingsChangeListener} that was registered before.
     */
    void unregisterAnnotationCreationModeSettingsChangeListener(@NonNull CreationModeSettingsChangeListener creationModeSettingsChangeListener);

    /**
     * Register a {@link EditingModeChangeListener} to get called when the state of the editing mode changes.
     */
    void registerAnnotationEditingModeChangeListener(@NonNull EditingModeChangeListener editingModeChangeListener);

    /**
     * Unregister a {@link EditingModeChangeListener} that was registered before.
     */
    void unregisterAnnotationEditingModeChangeListener(@NonNull EditingModeChangeListener editingModeChangeListener);

    /**
     * A listener that gets invoked when an annotation gets deselected.
     */
    interface AnnotationDeselectedListener {
        /**
         * Called when the annotation gets deselected.
         */
        void onAnnotationDeselected(@NonNull AbstractAnnotation annotation, boolean fromUser);
    }

    /**
     * A listener for annotation selection events.
     */
    interface AnnotationSelectionListener {

        /**
         * Called before the annotation is selected.
         * Return `false` to prevent the annotation from being selected.
         */
        boolean onPrepareAnnotationSelection(@NonNull final AnnotationSelectionController annotationSelectionController, @NonNull final AbstractAnnotation annotation, final boolean fromUser);

        /**
         * Called after the annotation is selected.
         */
        void onAnnotationSelected(@NonNull AbstractAnnotation annotation, boolean fromUser);
    }

    /**
     * A listener for annotation updated events.
     */
    interface AnnotationUpdatedListener {

        /**
         * Called when the annotation is updated.
         */
        void onAnnotationUpdated(@NonNull final AbstractAnnotation annotation);
    }

    /**
     * A listener for the state of the annotation creation mode.
     */
    interface CreationModeChangeListener {
        /**
         * Called when the controller enters annotation creation mode.
         */
        void onCreationModeEnter(@NonNull final AnnotationCreationController annotationCreationController);

        /**
         * Called when the state of the annotation creation mode changes.
         *
         * @param annotationCreationController The controller for which the state has been changed.
         */
        void onCreationModeChange(@NonNull final AnnotationCreationController annotationCreationController);

        /**
         * Called when the controller exits annotation creation mode.
         */
        void onCreationModeExit(@NonNull final AnnotationCreationController annotationCreationController);
    }

    /**
     * A listener for changes of the annotation creation mode settings.
     */
    interface CreationModeSettingsChangeListener {
        /**
         * Called when the creation mode settings change.
         */
        void onCreationModeSettingsChange(@NonNull final AnnotationCreationController annotationCreationController);
    }

    /**
     * A listener for the state of the annotation editing mode.
     */
    interface EditingModeChangeListener {
        /**
         * Called when the controller enters annotation editing mode.
         */
        void onEditingModeEnter(@NonNull final AnnotationEditingController annotationEditingController);

        /**
         * Called when the state of the annotation editing mode changes.
         *
         * @param annotationEditingController The controller for which the state has been changed.
         */
        void onEditingModeChange(@NonNull final AnnotationEditingController annotationEditingController);

        /**
         * Called when the controller exits annotation editing mode.
         */
        void onEditingModeExit(@NonNull final AnnotationEditingController annotationEditingController);
    }
}
