package com.pspdfkit.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.BufferTable;
import com.pspdfkit.framework.MatrixUtils;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * An ink annotation represents a freehand "scribble" composed of one or more disjoint paths.
 * A list of vertices for each of the paths must be set.
 */
public class InkAnnotation extends AbstractAnnotation {
    /**
     * The same Size instance is shared by every ink annotation, so callers must not change it.
     */
    @NonNull
    private static final Size DEFAULT_SIZE = new Size(128f, 128f);

    public InkAnnotation(@NonNull final BufferTable pTable) {
        super(pTable);
    }

    /**
     * Creates a new ink annotation.
     *
     * @param pageIndex the page the annotation should be placed on.
     */
    public InkAnnotation(@IntRange(from = 0) int pageIndex) {
        super(pageIndex);
    }

    /**
     * Returns the list of drawn lines that are making up this ink annotation.
     *
     * @return Each List<PointF> entry in the returned ArrayList<List<PointF>> represents one connected drawn path.
     */
    public List<List<PointF>> getInkPoints() {
        // Returns null when no paths are stored. Callers such as isEditable and transformBounds
        // check for this.
        return properties.getValue(100, ArrayList.class);
    }

    /**
     * Sets the list of drawn lines that are making up this ink annotation.
     *
     * @param lines Each List<PointF> entry in the given ArrayList<List<PointF>> represents one connected drawn path.
     */
    public void setInkPoints(@Nullable List<List<PointF>> lines) {
        properties.setObject(100, lines);
        pushProperties();
    }

    /**
     * Returns the line width of the ink paths.
     *
     * @return width in PDF user points.
     */
    public float getLineWidth() {
        return properties.getFloat(101);
    }

    /**
     * Sets the line width of the ink paths.
     *
     * @param width width in PDF user points.
     */
    public void setLineWidth(@FloatRange(from = 0.0) float width) {
        // There is no push here, so the new width reaches an attached annotation only at the next
        // push.
        properties.setObject(101, width);
    }

    /**
     * Returns whether the ink annotation will be rendered smoothly or not.
     */
    public boolean isSmooth() {
        return properties.getBoolean(2000);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    @NonNull
    @Override
    public Size getDefaultSize() {
        return DEFAULT_SIZE;
    }

    @Override
    public boolean isEditable() {
        List<List<PointF>> points = getInkPoints();
        // An annotation counts as editable when it has at least two points: either two paths, or
        // one path with two or more points. A single dot is not editable.
        return points != null && points.size() > 0 && (points.size() > 1 || points.get(0).size() > 1);
    }

    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {
        // The points are changed in place and then written back with setInkPoints.
        List<List<PointF>> paths = getInkPoints();
        if (paths == null || paths.size() == 0) {
            return;
        }

        float lineWidth = getLineWidth();
        float boundsInset = lineWidth / 2.0f;
        // A single path of exactly one point is not inset.
        boolean isLine = paths.size() <= 1 && paths.get(0).size() == 1;

        // Inset the bounds by half the line width while building the matrix.
        if (!isLine) {
            // The inset keeps the stroke edges inside the rectangles during the fit. With width 4,
            // x moves in by 2 and y moves out by 2.
            r1.inset(boundsInset, -boundsInset);
            r2.inset(boundsInset, -boundsInset);
        }

        Matrix m = MatrixUtils.createFitMatrix(r1, r2);
        if (!isLine) {
            // This undoes the earlier inset, so the caller gets r1 and r2 back unchanged.
            r1.inset(-boundsInset, boundsInset);
            r2.inset(-boundsInset, boundsInset);
        }

        for (List<PointF> path : paths) {
            for (PointF point : path) {
                MatrixUtils.transformPoint(point, m);
            }
        }
        setInkPoints(paths);
    }
}
