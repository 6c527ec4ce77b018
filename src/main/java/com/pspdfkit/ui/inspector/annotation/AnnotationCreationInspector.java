/*
 * Drives the annotation property panel while annotations are being created. attach binds an
 * AnnotationCreationController, registers this inspector with it and subscribes to its
 * creation-mode events. Panel items come from a CreationInspectorBinder for the controller's
 * current creation mode. Items are rebuilt when the panel is shown or a mode is exited, and the
 * panel is hidden when the mode changes. Showing, hiding and saved state are handled by
 * BaseAnnotationInspector, and attach applies state that was restored before any controller
 * existed.
 */
package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.CreationInspectorBinder;
import com.pspdfkit.ui.inspector.InspectorCoordinator;
import com.pspdfkit.ui.inspector.InspectorItem;
import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.List;

public class AnnotationCreationInspector extends BaseAnnotationInspector implements CreationModeInspector {

    /**
     * Set by attach and cleared by detach; while null, updateInspectorItems hides the panel and
     * isAvailable returns false.
     */
    @Nullable private AnnotationCreationController controller;
    @Nullable private CreationInspectorBinder helper;

    /**
     * Registered in attach and unregistered in detach, so it only hears events from the attached
     * controller's mode manager.
     */
    private AnnotationListenerRegistry.CreationModeChangeListener modeChangeListener = new AnnotationListenerRegistry.CreationModeChangeListener() {
        @Override
        public void onCreationModeEnter(@NonNull AnnotationCreationController controller) {
            // Empty implementation to not update or hide this inspector
        }

        @Override
        public void onCreationModeExit(@NonNull AnnotationCreationController controller) {
            updateInspectorItems();
        }

        @Override
        public void onCreationModeChange(@NonNull AnnotationCreationController controller) {
            // Items built for the previous mode no longer match, so the panel is hidden instead of
            // rebuilt.
            hide();
        }
    };

    public AnnotationCreationInspector(@NonNull Context context,
                                       @NonNull InspectorCoordinator inspectorCoordinator) {
        super(context, inspectorCoordinator);
        // Gives the panel view its own id, separate from the editing inspector's id.
        getPropertyInspector().setId(R.id.pspdf__annotation_creation_inspector);
    }

    @Override
    public void attach(@NonNull AnnotationCreationController controller) {
        // Detaching first removes the listener from any previous controller, so attaching twice
        // never leaves two registrations.
        detach();

        this.controller = controller;
        this.helper = new CreationInspectorBinder(controller);

        this.controller.setInspector(this);
        this.controller.getSpecialModeManager().registerAnnotationCreationModeChangeListener(modeChangeListener);

        // Only has an effect if the panel is already visible, because updateInspectorItems hides a
        // panel that is not shown.
        updateInspectorItems();

        // Apply any pending saved state.
        applyPendingState();
    }

    @Override
    public void detach() {
        // With no controller attached, only the binder is dropped and hide is called.
        if (controller != null) {
            controller.getSpecialModeManager().unregisterAnnotationCreationModeChangeListener(modeChangeListener);
            // The controller lets go of this inspector.
            controller.setInspector(null);
            controller = null;
        }

        helper = null;

        hide();
    }

    /**
     * @return The attached {@link AnnotationCreationController} or null if no controller is
     * currently attached.
     */
    @Nullable
    public AnnotationCreationController getController() {
        return controller;
    }

    /**
     * Returns early through hide when the panel is not visible, nothing is attached, there is no
     * creation mode or the binder yields no items, so an empty panel is never shown.
     */
    private void updateInspectorItems() {
        if (!isVisible() || controller == null || controller.getCreationMode() == null
                || helper == null) {
            hide();
            return;
        }

        List<InspectorItem> inspectorItems = helper.updateCreationInspector(controller.getCreationMode());
        if (inspectorItems.isEmpty()) {
            hide();
            return;
        }

        getPropertyInspector().setInspectorItems(inspectorItems, true);
        // The title follows the annotation type of the current creation mode, not of any existing
        // annotation.
        getPropertyInspector().setTitle(AnnotationUtils.getAnnotationTypeTitle(controller.getCreationMode().getAnnotationType()));
    }

    @Override
    public boolean isAvailable() {
        // Every null check runs before the binder is asked about colour support, so supportsColors
        // always receives a non-null mode.
        return helper != null && controller != null && controller.getCreationMode() != null && helper.supportsColors(controller.getCreationMode());
    }

    @Override
    public void onInspectorShown(@NonNull PropertyInspector currentlyVisibleInspector) {
        super.onInspectorShown(currentlyVisibleInspector);
        // Items are built lazily, only once the coordinator reports that a panel is shown.
        updateInspectorItems();
    }

    @Override
    protected boolean hasController() {
        // Lets the base class apply pending saved state only while a controller is attached.
        return controller != null;
    }
}
