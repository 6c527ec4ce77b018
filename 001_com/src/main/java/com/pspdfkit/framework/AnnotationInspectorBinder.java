package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * This class creates the appropriate inspector views based on the given annotation.
 */
public final class AnnotationInspectorBinder extends BaseInspectorFactory {

    /**
     * Controller that property changes are reported to after an annotation is edited.
     */
    @NonNull
    final com.pspdfkit.ui.special_mode.controller.c controller;

    /**
     * Creates the property inspector binder for the given controller.
     */
    public AnnotationInspectorBinder(@NonNull final com.pspdfkit.ui.special_mode.controller.c controller) {
        // The context, preferences and defaults all come from the controller's p() object, so that
        // object must be ready when the binder is built.
        super(controller.p().getContext(), controller.p().getAnnotationPreferences(), controller.p().getAnnotationDefaults());

        this.controller = controller;
    }

    /**
     * Checks if the type of the given annotation supports any of the inspector properties.
     *
     * @param annotation Annotation to check.
     * @return True if one or more of the properties is supported for the annotation's type,
     * false otherwise.
     */
    public final boolean supportsAnnotation(@NonNull final com.pspdfkit.annotations.a annotation) {
        // Goes only by the annotation's type, not by its current property values.
        return supportsAnyProperty(annotation.a());
    }
}
