package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.framework.AnnotationSelectionView.HandlePosition;

/**
 * Holds the guide line paint and selection state of an annotation selection, and keeps resizing within the page bounds.
 */
public final class SelectionBorder {
    @FloatRange(from =  0) final float minimumSize;

    @FloatRange(from = 0) final float maximumSize;
    @NonNull final AnnotationSelectionView view;
    @NonNull final Paint paint;
    @NonNull final Rect scratchRect = new Rect();

    @Nullable
    HandlePosition selectedHandle;

    @NonNull
    RectPair rectPair = new RectPair();
    int anchorX = 0;
    int anchorY = 0;

    /** Path needed to draw the selection borders. */
    @Nullable Path path;

    public SelectionBorder(@NonNull final AnnotationSelectionView view, @NonNull AnnotationEditingConfiguration editingConfiguration) {
        this.view = view;

        // Both limits come from the editing configuration's guide values, the snap allowance and
        // the guide line increase.
        minimumSize = editingConfiguration.getGuideSnapAllowance();
        maximumSize = editingConfiguration.getGuideLineIncrease();

        paint = new Paint();
        paint.setColor(editingConfiguration.getGuideLineColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(editingConfiguration.getGuideLineWidth());
        paint.setPathEffect(new DashPathEffect(editingConfiguration.getGuideLineIntervals(), 0));
    }

    public void reset() {
        selectedHandle = null;
        path = null;
        // Redraws so the cleared selection path disappears.
        view.invalidate();
    }

    /**
     * Limits the offsets of the given {@link RectPair} to the page area, depending on the selected handle.
     *
     * @param selectedHandle HandlePosition of selected handle.
     *
     * @param rectPair The rect pair whose second rect is adjusted.
     *
     * @param pageAreaRect {@link RectF} is the area to limit the rectangle to.
     *
     * @return whether the rect pair was changed.
     */
    static boolean resizeToBounds(@NonNull HandlePosition selectedHandle, @NonNull RectPair rectPair, @NonNull RectF pageAreaRect) {
        RectF min = rectPair.m_firstRect;
        RectF offset = rectPair.m_secondRect;

        switch (selectedHandle) {
            case CENTER_LEFT:
            case CENTER_RIGHT:
            case TOP_CENTER:
            case BOTTOM_CENTER:
                boolean changed = false;
                // Edge handles clamp each edge independently, which may change the aspect ratio.
                if (rectPair.getTop() > pageAreaRect.top) {
                    changed = true;
                    offset.top = pageAreaRect.top - min.top;
                }
                if (rectPair.getBottom() < pageAreaRect.bottom) {
                    changed = true;
                    offset.bottom = pageAreaRect.bottom - min.bottom;
                }
                if (rectPair.getLeft() < pageAreaRect.left) {
                    changed = true;
                    offset.left = pageAreaRect.left - min.left;
                }
                if (rectPair.getRight() > pageAreaRect.right) {
                    changed = true;
                    offset.right = pageAreaRect.right - min.right;
                }

                return changed;
            case TOP_LEFT:
                // Corner handles keep the aspect ratio by sliding the dragged corner along the
                // rect's diagonal to the page edge. Only the vertical edge is checked; horizontal
                // overflow is not clamped here.
                if (rectPair.getTop() > pageAreaRect.top) {
                    // Intersect the rect's diagonal with the top edge of the page area.
                    PointF point = MathUtils.getLineIntersection(rectPair.getLeft(), rectPair.getTop(), rectPair.getRight(), rectPair.getBottom(),
                            pageAreaRect.left, pageAreaRect.top, pageAreaRect.right, pageAreaRect.top);

                    offset.top = point.y - min.top;
                    offset.left = point.x - min.left;
                    return true;
                } else {
                    return false;
                }
            case BOTTOM_RIGHT:
                if (rectPair.getBottom() < pageAreaRect.bottom) {
                    // Intersect the rect's diagonal with the bottom edge of the page area.
                    PointF point = MathUtils.getLineIntersection(rectPair.getLeft(), rectPair.getTop(), rectPair.getRight(), rectPair.getBottom(),
                            pageAreaRect.left, pageAreaRect.bottom, pageAreaRect.right, pageAreaRect.bottom);

                    offset.bottom = point.y - min.bottom;
                    offset.right = point.x - min.right;
                    return true;
                } else {
                    return false;
                }
            case TOP_RIGHT:
                // Top-right and bottom-left corners move along the other diagonal, from (right,
                // top) to (left, bottom).
                if (rectPair.getTop() > pageAreaRect.top) {
                    // Intersect the rect's anti-diagonal with the top edge of the page area.
                    PointF point = MathUtils.getLineIntersection(rectPair.getRight(), rectPair.getTop(), rectPair.getLeft(), rectPair.getBottom(), pageAreaRect.left, pageAreaRect.top,
                            pageAreaRect.right, pageAreaRect.top);

                    offset.top = point.y - min.top;
                    offset.right = point.x - min.right;
                    return true;
                } else {
                    return false;
                }
            case BOTTOM_LEFT:
                if (rectPair.getBottom() < pageAreaRect.bottom) {
                    // Intersect the rect's anti-diagonal with the bottom edge of the page area.
                    PointF point = MathUtils.getLineIntersection(rectPair.getRight(), rectPair.getTop(), rectPair.getLeft(), rectPair.getBottom(), pageAreaRect.left,
                            pageAreaRect.bottom, pageAreaRect.right, pageAreaRect.bottom);

                    offset.bottom = point.y - min.bottom;
                    offset.left = point.x - min.left;
                    return true;
                } else {
                    return false;
                }
        }

        // Reached only for handle values that no case above covers.
        return false;
    }

    /**
     * Snaps a resize by a corner handle to the aspect ratio the annotation had when the drag
     * started: when the new width is within the snap allowance of that ratio (or always, while the
     * ratio is forced), the moving vertical edge is set to keep it, and the rect is kept on the
     * page. All rects are in PDF coordinates; the deltas move the edges of the bounds and are
     * changed in place.
     *
     * @return whether the resize snapped to the guide.
     */
    boolean updateBounds(@NonNull RectF pageRect, @NonNull RectF bounds, @NonNull RectF startBounds, @NonNull RectF deltas,
                         @NonNull HandlePosition handle, float minWidth, float minHeight, boolean aspectRatioForced) {
        final int category = getHandleCategory(handle);
        final float startWidth = Math.abs(startBounds.width());
        final float startHeight = Math.abs(startBounds.height());
        if ((category != HandleCategory.DIAGONAL_MAIN && category != HandleCategory.DIAGONAL_ANTI)
                || startWidth == 0 || startHeight == 0) {
            return false;
        }
        final float newLeft = bounds.left + deltas.left;
        final float newRight = bounds.right + deltas.right;
        final float height = Math.max(minHeight, Math.abs((bounds.top + deltas.top) - (bounds.bottom + deltas.bottom)));
        final float snappedWidth = Math.max(minWidth, height * startWidth / startHeight);
        if (!aspectRatioForced && Math.abs(snappedWidth - Math.abs(newRight - newLeft)) > minimumSize) {
            return false;
        }
        if (handle == HandlePosition.TOP_LEFT || handle == HandlePosition.BOTTOM_LEFT) {
            deltas.left = newRight - snappedWidth - bounds.left;
        } else {
            deltas.right = newLeft + snappedWidth - bounds.right;
        }
        rectPair.m_firstRect.set(bounds);
        rectPair.m_secondRect.set(deltas);
        resizeToBounds(handle, rectPair, pageRect);
        deltas.set(rectPair.m_secondRect);
        return true;
    }

    /**
     * Builds the guide of the selected corner handle: the diagonal of the selection view, drawn
     * past both corners by the guide line increase.
     */
    void createGuidesPath() {
        final int category = getHandleCategory(selectedHandle);
        final float width = view.getWidth();
        final float height = view.getHeight();
        final float length = (float) Math.hypot(width, height);
        if ((category != HandleCategory.DIAGONAL_MAIN && category != HandleCategory.DIAGONAL_ANTI) || length == 0) {
            path = null;
            return;
        }
        final float extraX = maximumSize * width / length;
        final float extraY = maximumSize * height / length;
        path = new Path();
        if (category == HandleCategory.DIAGONAL_MAIN) {
            path.moveTo(-extraX, -extraY);
            path.lineTo(width + extraX, height + extraY);
        } else {
            path.moveTo(width + extraX, -extraY);
            path.lineTo(-extraX, height + extraY);
        }
    }

    /** Draws the guide, if there is one. */
    void draw(@NonNull Canvas canvas) {
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Classifies the handle position into one of the {@link HandleCategory} values.
     */
    static int getHandleCategory(@Nullable final HandlePosition handle) {
        if (handle == null) {
            return HandleCategory.NONE;
        }

        switch (handle) {
            case TOP_LEFT:
            case BOTTOM_RIGHT:
                return HandleCategory.DIAGONAL_MAIN;
            case TOP_RIGHT:
            case BOTTOM_LEFT:
                return HandleCategory.DIAGONAL_ANTI;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                return HandleCategory.HORIZONTAL;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return HandleCategory.VERTICAL;
            default:
                return HandleCategory.NONE;
        }
    }

    /**
     * Integer constants stand in for an enum; values() returns a copy so callers cannot alter the
     * shared array.
     */
    static final class HandleCategory {
        public static final int NONE = 1;
        public static final int HORIZONTAL = 2;
        public static final int VERTICAL = 3;
        public static final int DIAGONAL_MAIN = 4;
        public static final int DIAGONAL_ANTI = 5;

        private static final int[] allCategories = new int[] {
                NONE, HORIZONTAL, VERTICAL, DIAGONAL_MAIN, DIAGONAL_ANTI
        };

        public static int[] values() {
            return allCategories.clone();
        }
    }
}
