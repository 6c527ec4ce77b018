/*
 * Abstract parcelable description of an ink signature whose factories always return the default
 * implementation. createDefault fixes the id at -1 and the width at 4.0. getBounds scans every
 * point of every line for the largest x and y and anchors the box at the origin.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

import java.util.List;

public abstract class InkSignature implements Parcelable {

    public abstract long getId();

    public abstract @ColorInt int getInkColor();

    public abstract float getLineWidth();

    public abstract List<List<PointF>> getLines();

    public static InkSignature create(long id, @ColorInt int inkColor, float lineWidth, List<List<PointF>> lines) {
        return new DefaultInkSignature(id, inkColor, lineWidth, lines);
    }

    public static InkSignature createDefault(@ColorInt int inkColor, List<List<PointF>> lines) {
        return create(-1, inkColor, 4.0f, lines);
    }

    public final RectF getBounds() {
        float right = 0;
        float top = 0;
        final List<List<PointF>> lines = getLines();
        // Null or empty lines give an empty RectF with all sides at zero.
        if ((lines != null) && !lines.isEmpty()) {
            for (List<PointF> line : lines) {
                for (PointF point : line) {
                    // The maxima start at 0, so negative coordinates never shrink the box. For
                    // example, points (3,5) and (7,2) yield RectF(0, 5, 7, 0): left 0, top 5,
                    // right 7, bottom 0.
                    if (point.x > right) {
                        right = point.x;
                    }
                    if (point.y > top) {
                        top = point.y;
                    }
                }
            }
            return new RectF(0, top, right, 0);
        } else {
            return new RectF();
        }
    }

    @Override public String toString() {
        return "id =" + getId()
                + ", inkColor = " + getInkColor()
                + ", lineWidthPdf = " + getLineWidth()
                + ", lines = " + getLines();
    }

}
