/*
 * Supplies the strikeout variant of text markup creation: TextMarkupHandler drives creation
 * through createAnnotation, and the getters identify the strikeout tool and annotation group to
 * the mode controller.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for creating strikeout annotations.
 */
public final class StrikeoutModeHandler extends TextMarkupHandler {
    /**
     * Creates the strikeout annotation handler.
     *
     * @param controller Controller parent.
     */
    public StrikeoutModeHandler(@NonNull AnnotationCreationModeController controller) {
        super(controller);
    }

    @NonNull
    @Override
    public AnnotationTool getSpecialModeController() {
        return AnnotationTool.STRIKEOUT;
    }

    @NonNull
    @Override
    public AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.STRIKEOUT_ANNOTATIONS;
    }

    @Override protected TextMarkupAnnotation createAnnotation() {
        // Each new annotation belongs to the current page and begins with an empty, mutable
        // rectangle list.
        return new StrikeOutAnnotation(pageIndex, new ArrayList<RectF>());
    }
}
