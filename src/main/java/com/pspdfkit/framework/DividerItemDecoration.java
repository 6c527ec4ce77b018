/*
 * Draws a divider drawable between the rows or columns of a RecyclerView that uses a
 * LinearLayoutManager. The constructor reads the drawable from the theme. getItemOffsets reserves
 * room for it before every item but the first, and onDrawOver paints it over the children in that
 * room. A null drawable reduces both steps to the base behaviour, and any other layout manager
 * makes getOrientation throw.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        // Resolves the one attribute id against the context's theme; index 0 of the TypedArray is
        // that attribute, and recycle releases the array once the drawable is read.
        TypedArray attributes = context.obtainStyledAttributes(null, new int[]{16843284});
        this.divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(this.divider == null) {
            return;
        } else if(parent.getChildAdapterPosition(view) <= 0) {
            return;
        } else {
            // Orientation 1 is LinearLayoutManager.VERTICAL, so rows get space at the top and
            // columns get space at the left, each the drawable's intrinsic size.
            if(getOrientation(parent) == 1) {
                outRect.top = this.divider.getIntrinsicHeight();
            } else {
                outRect.left = this.divider.getIntrinsicWidth();
            }

        }
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if(this.divider == null) {
            super.onDrawOver(canvas, parent, state);
        } else if(getOrientation(parent) == 1) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // With a single child the divider is drawn inside that child's bottom edge rather than
            // above it.
            if(childCount == 1) {
                int bottom = parent.getChildAt(0).getBottom();
                int top = bottom - this.divider.getIntrinsicHeight();
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            } else {
                // Starts at index 1 so no line is drawn above the first visible child; each
                // divider's top sits at the child's top minus its top margin.
                for(int i = 1; i < childCount; ++i) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                    int dividerHeight = this.divider.getIntrinsicHeight();
                    int top = child.getTop() - params.topMargin;
                    int bottom = top + dividerHeight;
                    this.divider.setBounds(left, top, right, bottom);
                    this.divider.draw(canvas);
                    // The last child also gets a divider inside its bottom edge; for example,
                    // three children get dividers above children 1 and 2 and one at the bottom of
                    // child 2.
                    if(i == childCount - 1) {
                        bottom = child.getBottom();
                        top = bottom - dividerHeight;
                        this.divider.setBounds(left, top, right, bottom);
                        this.divider.draw(canvas);
                    }
                }

            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();

            // Columns get dividers at the left of every child but the first, spanning the parent's
            // height inside its padding, with none after the last.
            for(int i = 1; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                int dividerWidth = this.divider.getIntrinsicWidth();
                int left = child.getLeft() - params.leftMargin;
                int right = left + dividerWidth;
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            }

        }
    }

    private static int getOrientation(RecyclerView parent) {
        if(parent.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)parent.getLayoutManager()).getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
