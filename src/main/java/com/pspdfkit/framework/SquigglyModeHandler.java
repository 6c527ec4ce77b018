/*
 * Supplies the squiggly variant of text markup creation: TextMarkupHandler does the work and calls
 * createAnnotation for each new annotation, while the two getters tell the mode controller which
 * tool and annotation group this handler serves.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for creating squiggly annotations.
 */
public final class SquigglyModeHandler extends TextMarkupHandler {
    /**
     * Creates the squiggly annotation handler.
     *
     * @param controller Controller parent.
     */
    public SquigglyModeHandler(@NonNull AnnotationCreationModeController controller) {
        super(controller);
    }

    @NonNull
    @Override
    public AnnotationTool getSpecialModeController() {
        return AnnotationTool.SQUIGGLY;
    }

    @NonNull
    @Override
    public AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.SQUIGGLY_ANNOTATIONS;
    }

    @Override
    protected TextMarkupAnnotation createAnnotation() {
        // Starts on the handler's current page with an empty, mutable rectangle list.
        return new SquigglyAnnotation(pageIndex, new ArrayList<RectF>());
    }
}
