package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

/**
 * An empty listener implementation that can be extended based on specific needs.
 */
public class DefaultAnnotationSelectionListener implements AnnotationListenerRegistry.AnnotationSelectionListener {

    /**
     * An empty implementation that allows all annotations to be selected.
     */
    @Override
    public boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull AbstractAnnotation annotation, boolean fromUser) {
        // Returning true for every annotation never vetoes selection; subclasses that override
        // only onAnnotationSelected keep this, while returning false here would block every
        // selection the listener is consulted for.
        return true;
    }

    /**
     * An empty implementation.
     */
    @Override
    public void onAnnotationSelected(@NonNull AbstractAnnotation annotation, boolean fromUser) {

    }
}
