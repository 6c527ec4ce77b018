package com.pspdfkit.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.framework.BufferTable;
import com.pspdfkit.framework.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A line annotation displays a single straight line on a page.  A line width can be set and the start and end can be augmented
 * with line ending symbols.
 * <p>
 * Note that changing the boundingBox of this annotation will also rescale the points.
 * </p>
 */
public class LineAnnotation extends ShapeAnnotation {

    /**
     * Creates a new line annotation.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param start     Start point of the line annotation.
     * @param end       End point of the line annotation.
     */
    public LineAnnotation(int pageIndex, @NonNull PointF start, @NonNull PointF end) {
        super(pageIndex);
        // The line is stored as one path of two points, under the same key 100 that ink
        // annotations use.
        properties.setObject(100, createLinePoints(start, end));
    }

    public LineAnnotation(@NonNull final BufferTable pTable) {
        super(pTable);
    }

    /**
     * Returns a list holding one path of [start, end]. The given PointF objects are stored as they
     * are.
     */
    private static List<List<PointF>> createLinePoints(@NonNull PointF start, @NonNull PointF end) {
        List<List<PointF>> points = new ArrayList<>(1);
        List<PointF> segments = new ArrayList<>(2);
        segments.add(start);
        segments.add(end);
        points.add(segments);
        return points;
    }

    /**
     * Sets the end-points of the line annotation.
     *
     * @param start Start point of the line annotation.
     * @param end   End point of the line annotation.
     */
    public void setPoints(@NonNull PointF start, @NonNull PointF end) {
        properties.setObject(100, createLinePoints(start, end));
        pushProperties();
    }

    /**
     * Returns the start and end point of the line annotation.
     */
    @NonNull
    public Pair<PointF, PointF> getPoints() {
        // The points are copied out, so changing the returned Pair does not change the stored
        // line.
        List<List<PointF>> points = properties.getValue(100, ArrayList.class);
        PointF start;
        PointF end;

        if (points == null || points.size() == 0) {
            // When there are no points, both ends are returned as (0,0).
            return new Pair<>(new PointF(), new PointF());
        }

        List<PointF> segments = points.get(0);
        if (segments.size() < 2) {
            // A path with fewer than two points also gives (0,0) for both ends.
            return new Pair<>(new PointF(), new PointF());
        } else {
            start = new PointF(segments.get(0).x, segments.get(0).y);
            end = new PointF(segments.get(1).x, segments.get(1).y);
        }

        return new Pair<>(start, end);
    }

    /**
     * Sets the line ending types for both ends of the line annotation.
     *
     * @param startLineEndType The start line ending type.
     * @param endLineEndType   The end line ending type.
     */
    public void setLineEndTypes(@NonNull LineEndType startLineEndType, @NonNull LineEndType endLineEndType) {
        List<LineEndType> lineEndTypes = new ArrayList<LineEndType>(2);
        lineEndTypes.add(startLineEndType);
        lineEndTypes.add(endLineEndType);

        properties.setObject(102, lineEndTypes);
        pushProperties();
    }

    /**
     * Returns the line ending types for both ends of the line annotation.
     */
    @NonNull
    public Pair<LineEndType, LineEndType> getLineEndTypes() {
        List<LineEndType> lineEndTypes = properties.getValue(102, ArrayList.class);
        LineEndType startLineEndType;
        LineEndType endLineEndType;

        // A missing or empty list means NONE at both ends. If there is only one entry, that entry
        // is the start and the end is NONE.
        if (lineEndTypes == null || lineEndTypes.size() == 0) {
            // Use LineEndType.NONE as the default here.
            startLineEndType = LineEndType.NONE;
            endLineEndType = LineEndType.NONE;
        } else {
            startLineEndType = lineEndTypes.get(0);

            if (lineEndTypes.size() <= 1) {
                endLineEndType = LineEndType.NONE;
            } else {
                endLineEndType = lineEndTypes.get(1);
            }
        }

        return new Pair<>(startLineEndType, endLineEndType);
    }

    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {
        float lineWidth = getLineWidth();
        float boundsInset = lineWidth / 2.0f;

        // The inset trick here is the same as in InkAnnotation, and the second inset call undoes
        // the first.
        r1.inset(boundsInset, -boundsInset);
        r2.inset(boundsInset, -boundsInset);

        Matrix m = MatrixUtils.createFitMatrix(r1, r2);
        r1.inset(-boundsInset, boundsInset);
        r2.inset(-boundsInset, boundsInset);

        // getPoints returns copies, so the changed points are saved back through setPoints.
        Pair<PointF, PointF> p = getPoints();
        MatrixUtils.transformPoint(p.first, m);
        MatrixUtils.transformPoint(p.second, m);
        setPoints(p.first, p.second);
    }

    /**
     * Returns the line width of the annotation.
     */
    public float getLineWidth() {
        return properties.getFloat(101);
    }

    /**
     * Sets the line width of the annotation.
     *
     * @param lineWidth The new line width in PDF user points.
     */
    public void setLineWidth(@FloatRange(from = 0.0) float lineWidth) {
        // There is no push here, unlike setPoints.
        properties.setObject(101, lineWidth);
    }

    /**
     * @see AbstractAnnotation#getFlags()
     */
    public List<Integer> getColor2() {
        // This simply hands off to getFlags.
        return getFlags();
    }

    /**
     * @see AbstractAnnotation#setFlags(List)
     */
    public void setColor(@NonNull List<Integer> color) {
        // This simply hands off to setFlags.
        setFlags(color);
    }

    /**
     * @see AbstractAnnotation#getBlendMode()
     */
    @Nullable
    public BorderStyle getBorderStyle() {
        // This simply hands off to getBlendMode.
        return getBlendMode();
    }

    /**
     * @see AbstractAnnotation#setBlendMode(BorderStyle)
     */
    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        // This simply hands off to setBlendMode.
        setBlendMode(borderStyle);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINE;
    }
}
