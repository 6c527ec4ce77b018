package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * Draws a straight line with optional dashing and a shape at each end, all sized from the stroke
 * width mapped through the view matrix.
 */
public final class LineDrawable extends StrokeDrawable {

    /**
     * Creates the {@link Paint} used for drawing lines.
     * <p>
     * @return The {@link Paint} used for drawing.
     */
    @NonNull
    public static Paint createPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        // A miter limit of 10 keeps the sharp tips of arrow heads from being cut off to a bevel.
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeMiter(10f);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        return paint;
    }

    /** Start point of the line. */
    @Nullable
    public PointF startPoint;

    /** End point of the line. */
    @Nullable
    public PointF endPoint;

    /** Border style of this line. */
    @NonNull
    public BorderStyle borderStyle;

    /** Dash pattern of the line. */
    @Nullable
    public List<Integer> dashPattern;

    /** Line end types. */
    @NonNull
    public Pair<LineEndType, LineEndType> lineEndTypes;

    @NonNull
    private final Path mPath = new Path();
    @NonNull
    private final Path mTempPath = new Path();
    @NonNull
    private final Matrix mTempMatrix = new Matrix();

    /**
     * These three sizes are recomputed on every draw; the starting values only matter before the
     * first draw.
     */
    private float mStrokeWidthScaledClipped = 1f;
    /**
     * Each line end is this many stroke widths long, plus the fixed shortening below.
     */
    private float mLineEndSizeFactor = 1.75f;
    /**
     * A fixed extra line-end length in unscaled units; it is mapped through the matrix on each
     * draw.
     */
    private float mLineCapShortening = 12f;


    /** Create an empty line drawable. */
    public LineDrawable() {
        this(0, 1, BorderStyle.SOLID, null, new Pair<>(LineEndType.NONE, LineEndType.NONE));
    }

    /**
     * Create a {@code LineDrawable}.
     * <p>
     * @param color Color of the drawable.
     * @param width Width of the drawable.
     * @param borderStyle Border style of the drawable.
     * @param dashPattern Dash pattern of the drawable. Can be null.
     * @param lineEndTypes Line ending types of the drawable.
     */
    public LineDrawable(@ColorInt int color, int width,
                        @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashPattern, @NonNull Pair<LineEndType, LineEndType> lineEndTypes) {
        super(color, width);
        this.borderStyle = borderStyle;
        this.dashPattern = dashPattern;
        this.lineEndTypes = lineEndTypes;
    }

    /**
     * Every point will be divided by boundsScale. The first point becomes the start point, every further
     * point becomes the end point.
     * <p>
     * @param point Point to add, with coordinates which do not yet undergo any transformation other than down-scaling to drawable bounds.
     * @param boundsScale By how much this drawable is scaled to fit its bounding rect.
     */
    @Override
    public final void addPoint(@NonNull PointF point, float boundsScale) {
        // The given point is changed in place and then stored, so the caller must not reuse that
        // PointF afterwards.
        point.set(point.x / boundsScale, point.y / boundsScale);
        // Only the first point becomes the start; every later point replaces the end, so a drag
        // keeps the line anchored where it began.
        if (startPoint == null) {
            startPoint = point;
            return;
        }
        endPoint = point;
    }

    /** Set start and end point of this line. */
    public final void setPoints(float x0, float y0, float x1, float y1) {
        if (startPoint == null) {
            startPoint = new PointF();
        }
        if (endPoint == null) {
            endPoint = new PointF();
        }

        // Dividing by 1f leaves the values unchanged, so these coordinates are taken as already in
        // drawable space.
        startPoint.set(x0 / 1f, y0 / 1f);
        endPoint.set(x1 / 1f, y1 / 1f);
    }

    /**
     * Draw the internal path of the line to the given {@code Canvas} with a given {@code Paint}.
     */
    @Override
    public final void draw(@NonNull Canvas canvas, @NonNull Paint tmpPaint, @NonNull Matrix matrix, float boundsScale) {
        if (startPoint == null || endPoint == null) {
            return;
        }
        // In draw the stroke keeps its full matrix-mapped width, and the path is scaled by
        // boundsScale instead.
        applyPaint(tmpPaint, matrix, 1f);
        updateScaledSizes(matrix, boundsScale);
        drawLine(canvas, tmpPaint, boundsScale);
    }

    /**
     * Draw the internal path of the line to the given {@code Canvas} with a given {@code Paint}.
     */
    @Override
    public final void drawInverse(@NonNull Canvas canvas, @NonNull Paint tmpPaint, @NonNull Matrix matrix, float boundsScale) {
        if (startPoint == null || endPoint == null) {
            return;
        }
        // In drawInverse the stroke width is divided by boundsScale, and the path is drawn
        // unscaled.
        applyPaint(tmpPaint, matrix, boundsScale);
        updateScaledSizes(matrix, boundsScale);
        drawLine(canvas, tmpPaint, 1f);
    }

    @Override
    protected final void applyPaint(@NonNull Paint paint, @NonNull Matrix matrix, float boundsScale) {
        super.applyPaint(paint, matrix, boundsScale);

        // This repeats the width computation from the base class so that the dash lengths are
        // multiples of the real stroke width.
        final float width = MatrixUtils.transformLength(this.width, matrix) / boundsScale;

        if (borderStyle == BorderStyle.DASHED && dashPattern != null) {
            float[] dashValues = new float[dashPattern.size()];

            for (int i = 0; i < dashPattern.size(); i++) {
                // Dash entries are in stroke widths, e.g. a pattern of 3,1 with a 2px stroke gives
                // dashes of 6px and gaps of 2px.
                dashValues[i] = dashPattern.get(i) * width;
            }

            paint.setPathEffect(new DashPathEffect(dashValues, 0f));
            // A butt cap stops each dash from growing by half a stroke width at both ends, which
            // would fill the gaps.
            paint.setStrokeCap(Paint.Cap.BUTT);
        } else {
            paint.setPathEffect(null);
            paint.setStrokeCap(Paint.Cap.SQUARE);
        }
    }

    /**
     * This must run before drawLine, because computeArrowLength and drawLineEnd read the values it
     * sets.
     */
    private void updateScaledSizes(@NonNull Matrix matrix, float boundsScale) {
        mStrokeWidthScaledClipped = MatrixUtils.transformLength(width, matrix) / boundsScale;
        mLineCapShortening = MatrixUtils.transformLength(12f, matrix) / boundsScale;
    }

    private void drawLine(@NonNull Canvas canvas, @NonNull Paint paint, float scale) {
        if(startPoint == null || endPoint == null) {
            return;
        }
        float startX = startPoint.x;
        float startY = startPoint.y;
        float endX = endPoint.x;
        float endY = endPoint.y;

        float startAngle = 0f;
        float endAngle = 0f;

        // With no line end types the segment keeps its full length and no angles are needed.
        if (lineEndTypes.first != LineEndType.NONE || lineEndTypes.second != LineEndType.NONE) {
            final float lineEndHeight = computeArrowLength();

            // Modify start and end position according to line end types.
            for (int i = 0; i < 2; ++i) {
                // We need to change the coordinates of the endpoints if they are the same point
                // to avoid drawing a 0px line. We also need to have the correct points for
                // sqrt to return a valid number.
                if (startX == endX) {
                    // This nudge avoids a zero-length direction vector, and it is applied again on
                    // the second pass.
                    endX += 0.01f;
                }
                if (startY == endY) {
                    endY += 0.01f;
                }
                // We need the distance between start and end point.
                float lineLength = (float) Math.sqrt(Math.pow(endX - startX, 2d) + Math.pow(endY - startY, 2d));
                // Of all things, we don't need a 0 length :D
                if (lineLength <= 1e-3f) {
                    lineLength = 1e-3f;
                }
                float vectorX = (endX - startX) / lineLength;
                float vectorY = (endY - startY) / lineLength;

                // The y difference is negated because canvas y grows downwards, so the angle is
                // measured as on a normal y-up plane.
                final float angle = (float) Math.atan2(startY - endY, endX - startX);
                if (i == 0) {
                    // Start point.
                    startAngle = angle;
                    // The end shapes that do not shorten the line sit directly on the original
                    // point.
                    if (LineEndingUtils.doesNotShortenLine(lineEndTypes.first)) {
                        // We don't need to change the start point.
                        startX = startPoint.x;
                        startY = startPoint.y;
                    } else {
                        // We need to modify the start point.
                        startX = startPoint.x + vectorX * lineEndHeight;
                        startY = startPoint.y + vectorY * lineEndHeight;
                    }
                } else {
                    // End point.
                    endAngle = angle;
                    if (LineEndingUtils.doesNotShortenLine(lineEndTypes.second)) {
                        // We don't need to change the end point.
                        endX = endPoint.x;
                        endY = endPoint.y;
                    } else {
                        // We need to modify the end point.
                        endX = endPoint.x - vectorX * lineEndHeight;
                        endY = endPoint.y - vectorY * lineEndHeight;
                    }
                }
            }
        }

        // Draw the line itself.
        mPath.reset();
        mPath.moveTo(startX, startY);
        mPath.lineTo(endX, endY);

        // When scale is 1 the path is drawn directly, which saves the transform into the temporary
        // path.
        if (scale != 1f) {
            mTempMatrix.setScale(scale, scale);
            mPath.transform(mTempMatrix, mTempPath);
            canvas.drawPath(mTempPath, paint);
        } else {
            canvas.drawPath(mPath, paint);
        }

        // Draw the line ends.
        if (lineEndTypes.first != LineEndType.NONE) {
            // The start shape is turned by pi minus the angle so that it faces away from the line,
            // towards the start.
            drawLineEnd(canvas, paint, scale, lineEndTypes.first, startPoint, (float) (Math.PI - startAngle));
        }
        if (lineEndTypes.second != LineEndType.NONE) {
            // The end angle is negated because canvas rotation runs clockwise when y points down.
            drawLineEnd(canvas, paint, scale, lineEndTypes.second, endPoint, -endAngle);
        }
    }

    /**
     * Builds the shape around the origin pointing along +x, then scales it, rotates it by
     * headAngle and moves it onto the point.
     */
    private void drawLineEnd(@NonNull Canvas canvas, @NonNull Paint paint, float boundsScale,
                             @NonNull LineEndType lineEnd, @NonNull PointF point, float headAngle ) {
        if (startPoint == null || endPoint == null) {
            return;
        }
        final float strokeWidth = mStrokeWidthScaledClipped;
        final float lineEndHeight = computeArrowLength();
        // This reuses mPath, so the line path is overwritten; the line must already have been
        // drawn before this is called.
        Path endPath = mPath;
        Matrix matrix = mTempMatrix;

        if (endPath == null) {
            endPath = new Path();
        } else {
            endPath.reset();
        }

        final float w2 = strokeWidth * 0.5f;
        final float h2 = lineEndHeight * 0.5f;

        // Build the line end shape around the origin, pointing along the x axis.
        switch (lineEnd) {
            case OPEN_ARROW:
                endPath.moveTo(-lineEndHeight, h2);
                endPath.lineTo(w2, 0f);
                endPath.lineTo(-lineEndHeight, -h2);
                endPath.lineTo(w2, 0f);
                endPath.close();
                break;
            case BUTT:
                endPath.moveTo(0f, h2);
                endPath.lineTo(0f, -h2);
                break;
            case SLASH:
                endPath.moveTo(0f, -h2);
                endPath.lineTo(0f, h2);
                if (matrix == null) {
                    matrix = new Matrix();
                }
                // The slash is a bar tilted 30 degrees, moved half a stroke width forward.
                matrix.setRotate(30f);
                matrix.postTranslate(w2, 0f);
                endPath.transform(matrix);
                break;
            case REVERSE_OPEN_ARROW:
                endPath.moveTo(lineEndHeight, h2);
                endPath.lineTo(w2, 0f);
                endPath.lineTo(lineEndHeight, -h2);
                endPath.lineTo(w2, 0f);
                endPath.close();
                break;
            case REVERSE_CLOSED_ARROW:
                endPath.moveTo(0f, 0f);
                endPath.lineTo(lineEndHeight, h2);
                endPath.lineTo(lineEndHeight, -h2);
                endPath.close();
                break;
            case CLOSED_ARROW:
                endPath.moveTo(-lineEndHeight, h2);
                endPath.lineTo(w2, 0f);
                endPath.lineTo(-lineEndHeight, -h2);
                endPath.close();
                break;
            case SQUARE:
                // A square with sides of lineEndHeight, centred vertically on the axis and ending
                // at the tip.
                endPath.addRect(new RectF(-lineEndHeight, -h2, 0f, -h2 + lineEndHeight), Path.Direction.CW);
                break;
            case CIRCLE: {
                final RectF rect = new RectF(-lineEndHeight, -h2, 0f, -h2 + lineEndHeight);
                endPath.addRoundRect(rect, rect.width() / 2f, rect.height() / 2f, Path.Direction.CW);
                break;
            }
            case DIAMOND:
                endPath.moveTo(-lineEndHeight, 0f);
                endPath.lineTo(-h2, -h2 + lineEndHeight);
                endPath.lineTo(0f, 0f);
                endPath.lineTo(-h2, -h2);
                endPath.close();
                break;
            default:
                break;
        }

        if (lineEnd == LineEndType.REVERSE_OPEN_ARROW || lineEnd == LineEndType.REVERSE_CLOSED_ARROW) {
            if (matrix == null) {
                matrix = new Matrix();
            }
            // The reversed shapes are shifted back by one line-end length so that they sit inside
            // the shortened part of the line.
            matrix.setTranslate(-lineEndHeight, 0);
            endPath.transform(matrix);
        }

        mTempMatrix.setScale(boundsScale, boundsScale);
        mTempMatrix.postRotate((float) Math.toDegrees(headAngle));
        mTempMatrix.postTranslate(point.x * boundsScale,
                point.y * boundsScale);

        endPath.transform(mTempMatrix, mTempPath);
        // The line ends are always drawn solid with a square cap, even when the line itself is
        // dashed.
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.drawPath(mTempPath, paint);
    }

    /** Length of a line end, or 0 if start and end point are the same. */
    private float computeArrowLength() {
        if(startPoint != null) {
            // The length is 0 only when both points are equal; a null end point counts as not
            // equal.
            if(startPoint.equals(endPoint)) {
                return 0f;
            }
        }
        // For example, a stroke of 2 with factor 1.75 and a shortening of 12 gives 3.5 + 12 =
        // 15.5.
        return mStrokeWidthScaledClipped * mLineEndSizeFactor + mLineCapShortening;
    }

    /** Scale a point and map it with the inverse of the given matrix. */
    @NonNull
    public static PointF scalePoint(@NonNull PointF point, Matrix matrix, float boundsScale) {
        PointF newPoint = new PointF();
        // This scales first and then maps through the inverse matrix, which reverses how drawLine
        // places its points.
        newPoint.set(point.x * boundsScale, point.y * boundsScale);
        MatrixUtils.inverseTransformPoint(newPoint, matrix);
        return newPoint;
    }
}
