package com.pspdfkit.framework;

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
 * The area a signature is drawn on with a finger. The strokes are kept with the y axis pointing
 * up, as on a PDF page.
 */
public final class SignatureCanvasView extends View {

    /** Told when there is a signature to accept, or none any more. */
    public interface OnSignatureDrawnListener {
        void showAcceptButton();

        void hideAcceptButton();

        void showAcceptButtonImmediately();
    }

    @NonNull private final OnSignatureDrawnListener listener;
    @NonNull private final List<List<PointF>> lines = new ArrayList<>();
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Path path = new Path();
    @ColorInt private int inkColor = Color.BLACK;

    public SignatureCanvasView(@NonNull Context context, @NonNull OnSignatureDrawnListener listener) {
        super(context);
        this.listener = listener;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 3));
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

    /** The drawn signature, or null while nothing is drawn. */
    @Nullable
    public InkSignature getCurrentlyDrawnSignature() {
        if (lines.isEmpty()) {
            return null;
        }
        List<List<PointF>> copy = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            List<PointF> points = new ArrayList<>(line.size());
            for (PointF point : line) {
                points.add(new PointF(point.x, point.y));
            }
            copy.add(points);
        }
        return InkSignature.createDefault(inkColor, copy);
    }

    /** Removes the drawn strokes. */
    public void clear() {
        boolean hadLines = !lines.isEmpty();
        lines.clear();
        invalidate();
        if (hadLines) {
            listener.hideAcceptButton();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), getHeight() - event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                List<PointF> line = new ArrayList<>();
                line.add(point);
                lines.add(line);
                if (lines.size() == 1) {
                    listener.showAcceptButton();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!lines.isEmpty()) {
                    lines.get(lines.size() - 1).add(point);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<PointF> line : lines) {
            path.reset();
            for (int i = 0; i < line.size(); i++) {
                float x = line.get(i).x;
                float y = getHeight() - line.get(i).y;
                if (i == 0) {
                    path.moveTo(x, y);
                    // A single point still shows as a dot.
                    path.lineTo(x + 0.1f, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
