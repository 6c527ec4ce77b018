/*
 * Plugs highlights into the text markup flow: TextMarkupHandler runs the drag-to-select gesture
 * and calls createAnnotation when it needs a new annotation, and this class answers with a
 * HighlightAnnotation plus the matching tool and group identifiers.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;

/**
 * Handles highlight text annotation creation
 */
public final class HighlightHandler extends TextMarkupHandler {

    public HighlightHandler(@NonNull final AnnotationCreationModeController host) {
        super(host);
    }

    @NonNull
    @Override
    public final AnnotationTool getSpecialModeController() {
        return AnnotationTool.HIGHLIGHT;
    }

    @NonNull
    @Override
    public final AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.HIGHLIGHT_ANNOTATIONS;
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation() {
        // Starts with no rects; the base class's collectRects merges the new selection with these,
        // and setRects stores the result.
        return new HighlightAnnotation(pageIndex, new ArrayList<RectF>());
    }
}
