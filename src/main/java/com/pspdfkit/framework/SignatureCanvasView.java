/*
 * Records finger strokes as lists of view-pixel points and draws them; each ACTION_DOWN starts a
 * new line and moves extend the last one. The listener hears showAcceptButton when the first line
 * is finished and hideAcceptButton when clear empties the canvas. getCurrentlyDrawnSignature
 * converts the pixel lines to dp with y flipped against the view height and builds an InkSignature
 * with the current ink colour, so the height at call time decides the y values.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas a signature is drawn on with the finger. Lines are kept in dp with y growing upward,
 * the coordinates an {@link InkSignature} holds.
 */
@SuppressLint("ViewConstructor")
public final class SignatureCanvasView extends View {

    /** Told when the canvas gets its first line and when it is cleared. */
    public interface OnSignatureDrawnListener {
        void showAcceptButton();

        void hideAcceptButton();

        void showAcceptButtonImmediately();
    }

    /** Line width of drawn signatures, in dp. */
    private static final float LINE_WIDTH = 4.0f;

    @NonNull private final OnSignatureDrawnListener listener;
    @NonNull private final Paint paint = new Paint();
    /** Lines drawn so far, in view pixels. */
    @NonNull private final List<List<PointF>> lines = new ArrayList<>();
    @ColorInt private int inkColor = Color.BLACK;

    public SignatureCanvasView(@NonNull Context context, @NonNull OnSignatureDrawnListener listener) {
        super(context);
        this.listener = listener;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp in pixels: 8 px at density 2, so the drawn width follows the screen density.
        paint.setStrokeWidth(LINE_WIDTH * getResources().getDisplayMetrics().density);
        paint.setColor(inkColor);
    }

    @ColorInt
    public int getInkColor() {
        return inkColor;
    }

    public void setInkColor(@ColorInt int inkColor) {
        this.inkColor = inkColor;
        paint.setColor(inkColor);
        invalidate();
    }

    /** Removes all lines. */
    public void clear() {
        lines.clear();
        listener.hideAcceptButton();
        invalidate();
    }

    /** The signature drawn so far, or {@code null} when nothing was drawn. */
    @Nullable
    public InkSignature getCurrentlyDrawnSignature() {
        if (lines.isEmpty()) {
            return null;
        }
        final float density = getResources().getDisplayMetrics().density;
        final List<List<PointF>> signatureLines = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            final List<PointF> signatureLine = new ArrayList<>(line.size());
            for (PointF point : line) {
                // Divides by density and flips y: with height 400 px and density 2, the point
                // (100, 300) becomes (50, 50).
                signatureLine.add(new PointF(point.x / density, (getHeight() - point.y) / density));
            }
            signatureLines.add(signatureLine);
        }
        return InkSignature.createDefault(inkColor, signatureLines);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the gesture mid-stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                final List<PointF> line = new ArrayList<>();
                line.add(new PointF(event.getX(), event.getY()));
                lines.add(line);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no line yet is ignored rather than failing on get(-1).
                if (!lines.isEmpty()) {
                    final List<PointF> current = lines.get(lines.size() - 1);
                    // Adds the batched points between events first, so fast strokes keep their
                    // shape instead of jumping straight to the latest point.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        current.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
                    }
                    current.add(new PointF(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the end of the first line announces the accept button; later lines leave it
                // as it is, and clear resets the count.
                if (lines.size() == 1) {
                    listener.showAcceptButton();
                }
                break;
            // Other actions skip the redraw and return the view's default handling.
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<PointF> line : lines) {
            // Paths are rebuilt from the points on each draw.
            final Path path = new Path();
            for (int i = 0; i < line.size(); i++) {
                final PointF point = line.get(i);
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            // A path with only a moveTo draws nothing, so a tap is drawn as a point, round because
            // of the cap set in the constructor.
            if (line.size() == 1) {
                canvas.drawPoint(line.get(0).x, line.get(0).y, paint);
            } else {
                canvas.drawPath(path, paint);
            }
        }
    }
}
