/*
 * Drives the annotation property panel for an annotation that is being edited. attach binds an
 * AnnotationEditingController, registers this inspector with it and subscribes to its editing-mode
 * events. Panel items come from an AnnotationInspectorBinder for the controller's current
 * annotation. Items are rebuilt when the panel is shown or editing is exited, and the panel is
 * hidden when the mode changes. Visibility and saved state are handled by BaseAnnotationInspector,
 * and attach applies any state restored before a controller was attached.
 */
package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.AnnotationInspectorBinder;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.inspector.InspectorCoordinator;
import com.pspdfkit.ui.inspector.InspectorItem;
import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.List;

public class AnnotationEditingInspector extends BaseAnnotationInspector implements EditingModeInspector {

    /**
     * Set by attach and cleared by detach; while null, updateInspectorItems hides the panel and
     * isAvailable returns false.
     */
    @Nullable private AnnotationEditingController controller;
    @Nullable private AnnotationInspectorBinder helper;

    /**
     * Registered in attach and unregistered in detach, so only the attached controller's manager
     * reaches it.
     */
    private AnnotationListenerRegistry.EditingModeChangeListener modeChangeListener = new AnnotationListenerRegistry.EditingModeChangeListener() {
        @Override
        public void onEditingModeEnter(@NonNull AnnotationEditingController controller) {
            // Empty implementation to not update nor hide this inspector
        }

        @Override
        public void onEditingModeExit(@NonNull AnnotationEditingController controller) {
            updateInspectorItems();
        }

        @Override
        public void onEditingModeChange(@NonNull AnnotationEditingController controller) {
            // The panel's items describe the previous annotation, so it is hidden rather than left
            // stale.
            hide();
        }
    };

    public AnnotationEditingInspector(@NonNull Context context,
                                      @NonNull InspectorCoordinator inspectorCoordinator) {
        super(context, inspectorCoordinator);
        getPropertyInspector().setId(R.id.pspdf__annotation_editing_inspector);

        // Unlike the creation inspector, touching outside this panel is set to cancel it.
        getPropertyInspector().setCancelOnTouchOutside(true);
    }

    @Override
    public void attach(@NonNull AnnotationEditingController controller) {
        // Detaching first removes the listener from any previous controller and hides the panel
        // before the new controller is bound.
        detach();

        this.controller = controller;
        this.helper = new AnnotationInspectorBinder(controller);

        this.controller.setInspector(this);
        this.controller.getSpecialModeManager().registerAnnotationEditingModeChangeListener(modeChangeListener);

        // Only has an effect if the panel is already visible, because updateInspectorItems hides
        // it otherwise.
        updateInspectorItems();

        // Apply any pending saved state.
        applyPendingState();
    }

    @Override
    public void detach() {
        // When nothing is attached, detach only hides the panel.
        if (controller != null) {
            controller.getSpecialModeManager().unregisterAnnotationEditingModeChangeListener(modeChangeListener);
            // The controller lets go of this inspector.
            controller.setInspector(null);
            controller = null;
        }

        hide();
    }

    /**
     * @return The attached {@link AnnotationEditingController} or null if no controller is
     * currently attached.
     */
    @Nullable
    public AnnotationEditingController getController() {
        return controller;
    }

    private void updateInspectorItems() {
        // Hides and returns when the panel is not visible, nothing is attached, no annotation is
        // selected or no binder exists.
        if (!isVisible() || controller == null || controller.getAnnotation() == null || helper == null) {
            hide();
            return;
        }

        // Old items are cleared before the binder builds new ones, so an annotation whose list
        // comes back empty leaves no stale items behind.
        getPropertyInspector().clear();
        List<InspectorItem> inspectorItems = helper.updateAnnotationInspector(controller.getAnnotation());
        if (inspectorItems.isEmpty()) {
            hide();
            return;
        }

        getPropertyInspector().setInspectorItems(inspectorItems, false);
        // The title uses the type of the edited annotation itself.
        getPropertyInspector().setTitle(AnnotationUtils.getAnnotationTypeTitle(controller.getAnnotation().getType()));
    }

    @Override
    public boolean isAvailable() {
        // Each null check runs before supportsAnnotation, so the binder only sees a non-null
        // annotation.
        return helper != null && controller != null && controller.getAnnotation() != null &&
                helper.supportsAnnotation(controller.getAnnotation());
    }

    @Override
    public void onInspectorShown(@NonNull PropertyInspector currentlyVisibleInspector) {
        super.onInspectorShown(currentlyVisibleInspector);
        // Items are rebuilt each time a panel is shown, so they reflect the annotation's current
        // properties.
        updateInspectorItems();
    }

    @Override
    protected boolean hasController() {
        // Lets the base class apply pending saved state only while a controller is attached.
        return controller != null;
    }
}
