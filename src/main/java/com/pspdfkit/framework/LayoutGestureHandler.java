package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Runs the zoom animations of a document layout: each animation step is a scale step around a
 * fixed focus point, handed to the layout like a pinch.
 */
public final class LayoutGestureHandler {

    private static final long DEFAULT_DURATION = 250;

    @NonNull private final DocumentView documentView;
    @NonNull private final DocumentLayoutBase layout;
    private ValueAnimator animator;

    public LayoutGestureHandler(@NonNull DocumentView documentView, @NonNull DocumentLayoutBase layout) {
        this.documentView = documentView;
        this.layout = layout;
    }

    /**
     * Returns the point that stays in place when the span [start1, end1] is mapped onto
     * [start2, end2], or the centre of the second span when the two spans have the same length.
     */
    public static int computeFocus(int start1, int end1, int start2, int end2) {
        int length1 = end1 - start1;
        int length2 = end2 - start2;
        // Equal lengths mean a pure shift, which has no fixed point.
        if (length1 == length2) {
            return (start2 + end2) / 2;
        }
        // Solves x = start2 + (x - start1) * length2 / length1. For example, mapping [100, 200]
        // onto [0, 400] gives 40000 / 300 = 133, which maps to itself. The long products avoid int
        // overflow.
        return (int) (((long) start1 * end2 - (long) end1 * start2) / (double) (length2 - length1));
    }

    /**
     * Zooms so that the region, given in view pixels, fills the viewport, centred.
     */
    public void animateToRect(@NonNull RectF viewport, @NonNull RectF region, float currentZoom, long duration) {
        // An empty region has no fit factor.
        if (region.width() <= 0 || region.height() <= 0) {
            return;
        }
        // The fit factor. A 1000 x 2000 viewport and a 250 x 400 region give min(4, 5) = 4, for a
        // 1000 x 1600 target at top 200.
        float factor = Math.min(viewport.width() / region.width(), viewport.height() / region.height());
        float targetWidth = region.width() * factor;
        float targetHeight = region.height() * factor;
        int targetLeft = (int) (viewport.centerX() - targetWidth / 2);
        int targetTop = (int) (viewport.centerY() - targetHeight / 2);
        int focusX = computeFocus((int) region.left, (int) region.right, targetLeft, targetLeft + (int) targetWidth);
        int focusY = computeFocus((int) region.top, (int) region.bottom, targetTop, targetTop + (int) targetHeight);
        animate(focusX, focusY, currentZoom, currentZoom * factor, duration);
    }

    /**
     * Zooms from one zoom to another around the focus point, given in view pixels.
     */
    public void animateZoom(int focusX, int focusY, float fromZoom, float toZoom) {
        animate(focusX, focusY, fromZoom, toZoom, DEFAULT_DURATION);
    }

    private void animate(final int focusX, final int focusY, final float fromZoom, float toZoom, long duration) {
        if (animator != null) {
            // Cancelling fires the old animation's onAnimationEnd, which ends its scale before the
            // new scale begins.
            animator.cancel();
        }
        layout.onScaleBegin(1f, focusX, focusY);
        if (duration <= 0) {
            layout.onScale(toZoom / fromZoom, focusX, focusY);
            layout.onScaleEnd(toZoom);
            documentView.invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(fromZoom, toZoom);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each step passes its ratio to the previous zoom, so the steps multiply to toZoom /
        // fromZoom. Going from 1 to 1.5 to 2 passes 1.5, then 1.333.
        final float[] lastZoom = {fromZoom};
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float zoom = (Float) animation.getAnimatedValue();
                layout.onScale(zoom / lastZoom[0], focusX, focusY);
                lastZoom[0] = zoom;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs on cancel, and it ends at the zoom actually reached.
                layout.onScaleEnd(lastZoom[0]);
                documentView.invalidate();
            }
        });
        animator.start();
    }
}
