package com.pspdfkit.framework.views.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A variation of the GridLayoutManager.
 *
 * A GridLayoutManager that automatically calculates the number of spans (grid layout columns) that it needs to be able
 * to layout all of its items with each column having a constant width. It only works if all of the views have the same width.
 */
public class AutoSpanGridLayoutManager extends GridLayoutManager
{
    private final int   minSpanCount;
    private       int   columnWidth;

    private int lastWidth = 0;

    public AutoSpanGridLayoutManager(Context context, int minSpanCount, int columnWidth)
    {
        super(context, 1);

        this.minSpanCount = minSpanCount;
        // The field starts at zero, so any positive width is stored; zero or less turns off span
        // recalculation.
        if (columnWidth > 0 && columnWidth != this.columnWidth)
        {
            this.columnWidth = columnWidth;
            this.lastWidth = 0;
        }

        setOrientation(GridLayoutManager.VERTICAL);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        final int width = getWidth() - getPaddingRight() - getPaddingLeft();
        // Span count is recomputed only when the usable width changes, to avoid resetting it on
        // every layout pass.
        if (columnWidth > 0 && lastWidth != width)
        {
            final int internalWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            // Integer division drops partial columns; 1000 px with 300 px columns gives 3, raised
            // to the minimum if that is larger.
            final int minSpanCount = Math.max(this.minSpanCount, internalWidth / columnWidth);
            setSpanCount(minSpanCount);

            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
