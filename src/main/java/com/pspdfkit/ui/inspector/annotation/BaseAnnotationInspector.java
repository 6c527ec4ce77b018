/*
 * Owns one PropertyInspector view and shows or hides it through a shared InspectorCoordinator,
 * listening to the coordinator from construction onward. Visibility is never stored here; it is
 * always read back from the coordinator. Saved state is a nested Bundle filed under a key that
 * includes the concrete class name. restoreState keeps that Bundle as pending, and it is applied
 * only once hasController returns true, normally when a subclass's attach calls applyPendingState.
 * Dismissing the panel discards any pending state.
 */
package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.ui.inspector.InspectorCoordinator;
import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.special_mode.controller.SpecialModeHandler;

abstract class BaseAnnotationInspector implements InspectorCoordinator.InspectorCoordinatorListener, SpecialModeHandler {

    /**
     * The subclass name is appended to this key, so the creation and editing inspectors can share
     * one Bundle without overwriting each other.
     */
    private static final String savedStateKey = "PSPDFKit.AnnotationInspector.SavedState";
    private static final String isVisibleKey = "PSPDFKit.AnnotationInspector.IsVisible";
    private static final String propertyInspectorStateKey = "PSPDFKit.AnnotationInspector.PropertyInspectorViewState";

    @NonNull private final PropertyInspector propertyInspector;
    @NonNull private final InspectorCoordinator inspectorCoordinator;
    /**
     * Holds restored state until a controller is attached; it is cleared once applied or when the
     * panel is dismissed.
     */
    @Nullable private Bundle pendingState;

    public BaseAnnotationInspector(@NonNull Context context, @NonNull InspectorCoordinator inspectorCoordinator) {
        this.inspectorCoordinator = inspectorCoordinator;
        inspectorCoordinator.addListener(this);

        propertyInspector = new PropertyInspector(context);
        // Automatic view state saving is disabled; state is handled by saveState and restoreState.
        propertyInspector.setSaveEnabled(false);
        propertyInspector.setSaveFromParentEnabled(false);
    }

    @Override
    public void showInspector(boolean animate) {
        // The check skips asking the coordinator to show a panel that is already visible.
        if (!inspectorCoordinator.isInspectorVisible(propertyInspector)) {
            inspectorCoordinator.showInspector(propertyInspector, animate);
        }
    }

    @Override
    public void hideInspector(boolean animate) {
        if (inspectorCoordinator.isInspectorVisible(propertyInspector)) {
            // The coordinator's hide call names no view, so the check limits the call to moments
            // when this inspector's view is the visible one.
            inspectorCoordinator.hideInspector(animate);
        }
    }

    @Override
    public void toggleInspector(boolean animate) {
        if (inspectorCoordinator.isInspectorVisible(propertyInspector)) {
            hideInspector(animate);
        } else {
            showInspector(animate);
            // The analytics event is sent only when toggling opens the panel, not from
            // showInspector alone or when toggling closes it.
            FrameworkRegistry.getAnalyticsDispatcher().createEvent(com.pspdfkit.analytics.Analytics.Event.OPEN_ANNOTATION_INSPECTOR).send();
        }
    }

    /**
     * Subclasses always hide with animation.
     */
    protected void hide() {
        hideInspector(true);
    }

    @Override
    public boolean isVisible() {
        return inspectorCoordinator.isInspectorVisible(propertyInspector);
    }

    @Override
    public void onInspectorShown(@NonNull PropertyInspector currentlyVisibleInspector) {
    }

    @Override
    public void onInspectorHidden(@NonNull PropertyInspector formerlyVisibleInspector) {
    }

    @Override
    public void onInspectorDismissed(@NonNull PropertyInspector dismissedInspector) {
        // Stops saved state from reopening a panel that has since been dismissed.
        pendingState = null;
    }

    /**
     * Returns false here, so applyPendingState does nothing unless a subclass reports an attached
     * controller.
     */
    protected boolean hasController() {
        return false;
    }

    /**
     * Convenience method to access the property inspector view for subclasses.
     */
    @NonNull
    protected PropertyInspector getPropertyInspector() {
        return propertyInspector;
    }

    public void saveState(@NonNull Bundle outState) {
        Bundle inspectorState = new Bundle();
        // Visibility is always saved, but the view's own state is saved only while the panel is
        // shown.
        inspectorState.putBoolean(isVisibleKey, isVisible());

        if (isVisible()) {
            inspectorState.putParcelable(propertyInspectorStateKey, propertyInspector.onSaveInstanceState());
        }

        // For example, the editing inspector's entry is keyed
        // "PSPDFKit.AnnotationInspector.SavedState" followed by
        // "com.pspdfkit.ui.inspector.annotation.AnnotationEditingInspector".
        outState.putParcelable(savedStateKey + getClass().getName(), inspectorState);
    }

    public void restoreState(@NonNull Bundle savedInstanceState) {
        // Yields null when nothing was saved for this class, and applyPendingState then does
        // nothing.
        pendingState = savedInstanceState.getParcelable(savedStateKey + getClass().getName());
        applyPendingState();
    }

    protected void applyPendingState() {
        // Without a controller the state stays pending, so a restore that runs before attach is
        // applied by the later attach.
        if (pendingState != null && hasController()) {
            if (pendingState.getBoolean(isVisibleKey, false)) {
                // The panel is shown without animation before its view state is restored, so the
                // state goes into the visible view.
                this.showInspector(false);
                Parcelable propertyInspectorState = pendingState.getParcelable(propertyInspectorStateKey);
                if (propertyInspectorState != null) {
                    propertyInspector.onRestoreInstanceState(propertyInspectorState);
                }
            }
            // Cleared even when the saved panel was hidden, so pending state is applied at most
            // once.
            pendingState = null;
        }
    }
}
