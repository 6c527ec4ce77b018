/*
 * Turns the lines drawn during a session into line annotations. createDrawable gives each new
 * stroke the controller's current color, width, border style, dash pattern and line ends. setup
 * later converts every finished drawable from view to page coordinates, builds one LineAnnotation
 * per drawable and hands the batch to createAnnotations. The drawables list, pageMatrix, zoomScale
 * and pageIndex come from the AnnotationDrawHandler base class.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles line annotation creation.
 */
public final class LineHandler extends AnnotationDrawHandler<LineDrawable> {

    public LineHandler(@NonNull AnnotationCreationModeController host) {
        super(host);
    }

    @NonNull
    @Override
    protected final Paint createPaint() {
        return LineDrawable.createPaint();
    }

    @Override
    protected final void setup() {
        // With nothing drawn there is nothing to build, so createAnnotations is not reached.
        if (drawables.isEmpty()) {
            return;
        }

        List<LineAnnotation> annotations = new ArrayList<>(drawables.size());

        for (LineDrawable d : drawables) {
            PointF start = d.startPoint == null ? null
                    : LineDrawable.scalePoint(d.startPoint, pageMatrix, zoomScale);
            PointF end = d.endPoint == null ? null
                    : LineDrawable.scalePoint(d.endPoint, pageMatrix, zoomScale);

            // A drawable lacking either endpoint cannot form a line, so it is dropped while the
            // rest of the batch still goes through.
            if (start == null || end == null) {
                continue;
            }

            LineAnnotation line = new LineAnnotation(pageIndex, start, end);
            // Defaults go on first so the drawable's own color, width, border style and line ends
            // set below override them.
            modeController.applyAnnotationDefaults(line);

            line.setColor(d.color);
            line.setLineWidth((float) d.width);
            line.setBorderStyle(d.borderStyle);
            line.setLineEndTypes(d.lineEndTypes.first, d.lineEndTypes.second);
            if (d.dashPattern != null) {
                line.setColor(d.dashPattern);
            }
            annotations.add(line);
        }

        createAnnotations(annotations);
        new StringBuilder("Created ").append(annotations.size()).append(" line annotations from the drawing session.");
    }

    @NonNull
    @Override
    public final AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.LINE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final AnnotationTool getSpecialModeController() {
        return AnnotationTool.LINE;
    }

    @NonNull
    @Override
    protected final LineDrawable createDrawable() {
        return new LineDrawable(modeController.getColor(), modeController.getLineWidth(),
                modeController.getBorderStyle(), modeController.getDashPattern(), modeController.getLineEnds());
    }
}
