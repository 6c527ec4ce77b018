/*
 * Lays out child views over a zoomable page. Subclasses supply a transform matrix, a zoom scale
 * and a PDF rect, and children carrying PageLayoutParams are sized and centred on their page rect
 * as mapped to the screen. Each layout pass re-measures the children, which first refreshes the
 * cached matrix through computeMatrix. It then updates every SCREEN-mode rect from that matrix and
 * centres the child on it. FIXED-mode children keep their rect's current screen position, and
 * children with other layout params sit at the top-left corner at their measured size.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

public abstract class ZoomablePageLayout extends ViewGroup {

    /**
     * Reused destination for computeMatrix, refreshed at the start of each measureChildren so that
     * measureChild and onLayout both map rects with the same transform.
     */
    @NonNull private final Matrix matrix = new Matrix();

    public ZoomablePageLayout(Context context) {
        this(context, null);
    }

    public ZoomablePageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomablePageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public ZoomablePageLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @NonNull
    public abstract Matrix computeMatrix(@Nullable Matrix dst);

    public abstract float getZoomScale();

    /**
     * Returns the PDF rect.
     */
    public abstract RectF getPDFRect();

    @Override
    protected void measureChildren(int widthSpec, int heightSpec) {
        // Must run before the children are measured, because measureChild reads this matrix for
        // SCREEN-mode rects.
        computeMatrix(matrix);
        super.measureChildren(widthSpec, heightSpec);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof PageLayoutParams) {
            final PageLayoutParams pageLayoutParams = (PageLayoutParams) lp;
            final PageRect pageRect = pageLayoutParams.pageRect;
            int childWidthSpec;
            int childHeightSpec;

            // A fixed size wins over the page geometry, and fractions are truncated, so 80.9 x
            // 40.5 becomes 80 x 40.
            if (pageLayoutParams.size != null) {
                childWidthSpec = (int) pageLayoutParams.size.width;
                childHeightSpec = (int) pageLayoutParams.size.height;
            } else {
                // Grab the width and the height of the transformed rect.
                if (pageLayoutParams.mode == PageLayoutParams.LayoutMode.SCREEN) {
                    pageRect.updateScreenRect(matrix);

                }
                childWidthSpec = (int) pageRect.getScreenRect().width();
                childHeightSpec = (int) pageRect.getScreenRect().height();
            }
            // A non-negative child dimension makes getChildMeasureSpec return an EXACTLY spec of
            // that size whatever the parent spec is, so the child is held to the computed size.
            child.measure(getChildMeasureSpec(parentWidthMeasureSpec, 0, childWidthSpec),
                    getChildMeasureSpec(parentHeightMeasureSpec, 0, childHeightSpec));
        } else {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are measured again here against this view's own measured size, which also
        // recomputes the matrix so positions follow the current zoom.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.AT_MOST);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.AT_MOST);
        measureChildren(widthSpec, heightSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof PageLayoutParams) {
                final PageLayoutParams pageLayoutParams = (PageLayoutParams) lp;
                final PageRect pageRect = pageLayoutParams.pageRect;
                // SCREEN rects are mapped through the matrix just computed, while FIXED rects keep
                // their existing screen rect.
                if (pageLayoutParams.mode == PageLayoutParams.LayoutMode.SCREEN) {
                    pageRect.updateScreenRect(matrix);
                }
                final RectF screenRect = pageRect.getScreenRect();
                final int screenCenterX = (int) screenRect.centerX();
                final int screenCenterY = (int) screenRect.centerY();
                final int childLeftmostOffsetX = view.getMeasuredWidth() / 2;
                final int childTopmostOffsetY = view.getMeasuredHeight() / 2;
                // Centres the child on the rect: a centre of (200, 150) with an 80 x 40 child
                // gives left 160, top 130, right 240 and bottom 170.
                final int childLeft = screenCenterX - childLeftmostOffsetX;
                final int childTop = screenCenterY - childTopmostOffsetY;
                final int childRight = screenCenterX + childLeftmostOffsetX;
                final int childBottom = screenCenterY + childTopmostOffsetY;

                view.layout(childLeft, childTop, childRight, childBottom);
            } else {
                // Children without page params are pinned at the origin.
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }
    }

    /**
     * Layout params that tie a child to a page rect; width and height are always WRAP_CONTENT
     * because measureChild works out the real size.
     */
    public final static class PageLayoutParams extends ViewGroup.LayoutParams {

        public static final class LayoutMode {
            public static final int SCREEN = 1;
            public static final int FIXED = 2;
        }

        public final @NonNull PageRect pageRect;

        /**
         * A fixed size. <code>null</code> means that the size is inferred from the respective PDF
         * geometry.
         */
        public @Nullable Size size;

        /**
         * One of LayoutMode's values: SCREEN remaps pageRect through the layout matrix on each
         * pass, and FIXED leaves its screen rect untouched.
         */
        public int mode;

        private PageLayoutParams(final @NonNull PageRect pageRect, final @NonNull int mode) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.pageRect = pageRect;
            this.mode = mode;
        }

        public PageLayoutParams(@NonNull RectF screenRect, int mode) {
            this(new PageRect(screenRect), mode);
        }

        /**
         * Default params use a new PageRect in SCREEN mode.
         */
        public PageLayoutParams() {
            this(new PageRect(), LayoutMode.SCREEN);
        }
    }
}
