/*
 * Paints a single filled rectangle, one tab wide, whose left edge tracks the view pager's scroll
 * position. It acts as the pager's OnPageChangeListener: onPageScrolled stores the latest position
 * and offset and requests a redraw. onDraw divides the canvas width by the adapter's page count.
 * Nothing is drawn until the package-visible viewPager field is set, as OutlinePagerTabView does.
 */
package com.pspdfkit.framework.views.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.box.androidsdk.preview.R;

/**
 * Draws the indicator of the current tab, following the scroll position of the view pager.
 */
public class ViewPagerTabIndicator extends View implements ViewPager.OnPageChangeListener
{
    private final RectF indicatorRect;
    private final Paint paint;

    /**
     * Set from elsewhere in the package; onDraw uses it only for the adapter's page count.
     */
    @Nullable ViewPager viewPager;
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way toward the following page, as reported by the pager.
     */
    private float positionOffset = 0;

    public ViewPagerTabIndicator(Context context)
    {
        super(context);
        indicatorRect = new RectF();
        paint = new Paint();
        initPaint();
    }

    public ViewPagerTabIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        indicatorRect = new RectF();
        paint = new Paint();
        initPaint();
    }

    public ViewPagerTabIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        indicatorRect = new RectF();
        paint = new Paint();
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerTabIndicator(Context context, AttributeSet attrs, int defStyle, int styleRes)
    {
        super(context, attrs, defStyle, styleRes);
        indicatorRect = new RectF();
        paint = new Paint();
        initPaint();
    }

    /**
     * All four constructors call this, so the indicator starts with the pspdf__color resource
     * until a color is set.
     */
    private void initPaint()
    {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.pspdf__color));
    }

    public void setIndicatorColor(@ColorInt final int color)
    {
        // The new color is used from the next draw.
        paint.setColor(color);
    }

    @ColorInt
    public int getTabIndicatorColor()
    {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (viewPager != null)
        {
            // Example: a 300 px canvas with 3 pages gives 100 px tabs; position 1 with offset 0.5
            // puts the rect at left 150, right 250.
            float width = (float) canvas.getWidth() / viewPager.getAdapter().getCount();
            indicatorRect.left = width * (currentPosition + positionOffset);
            indicatorRect.top = 0;
            indicatorRect.right = indicatorRect.left + width;
            // The rect spans the full view height.
            indicatorRect.bottom = canvas.getHeight();

            canvas.drawRect(indicatorRect, paint);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Unused.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Position is the page on the left during a scroll, so position plus offset moves
        // continuously between tabs.
        this.currentPosition = position;
        this.positionOffset = positionOffset;

        // Redraw so the indicator follows each scroll step.
        invalidate();
    }

    @Override
    public void onPageSelected(int position)
    {
        // Unused.
    }
}
