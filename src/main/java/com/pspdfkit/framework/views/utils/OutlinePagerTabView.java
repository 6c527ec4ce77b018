/*
 * Builds a tab bar for an outline view pager: a row of equal-width buttons, one per adapter page,
 * laid out with a ViewPagerTabIndicator that tracks scrolling. The constructor inflates the layout
 * and applies the styled indicator color. setViewPager then links the pager to the indicator, both
 * as its page-change listener and through its package-visible viewPager field, and rebuilds the
 * buttons, whose clicks move the pager. The indicator color lives only in the indicator's paint.
 */
package com.pspdfkit.framework.views.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.PSPDFOutlineView;

import java.util.Locale;

/**
 * A tab bar with one button per outline page and an indicator that follows the view pager.
 */
public class OutlinePagerTabView extends FrameLayout
{
    /**
     * Holds the generated tab buttons; each setViewPager call empties and refills it.
     */
    private LinearLayout tabButtonsBar;
    private ViewPagerTabIndicator tabIndicator;

    public OutlinePagerTabView( Context context, AttributeSet attrs)
    {
        super(context, attrs);

        View view = inflate(getContext(), R.layout.pspdf__view_pager_tab_view, this);
        tabButtonsBar = (LinearLayout) view.findViewById(R.id.pspdf__view_pager_tab_buttons_bar);
        tabIndicator = (ViewPagerTabIndicator) view.findViewById(R.id.pspdf__view_pager_tab_indicator);

        // Load styles.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.pspdf__OutlineView,
                R.attr.pspdf__outlineViewStyle, R.style.pspdf__OutlineView);
        // -1 is the fallback when the attribute is absent, and only a differing value replaces the
        // indicator's default paint color.
        int color = typedArray.getColor(R.styleable.pspdf__OutlineView_pspdf__tabIndicatorColor, -1);
        if (color != -1)
        {
            tabIndicator.setIndicatorColor(color);
        }

        typedArray.recycle();
    }

    public final void setViewPager(@NonNull final ViewPager pager)
    {
        // Buttons are cleared before the adapter check, so a pager with another adapter type
        // leaves the bar empty while the indicator keeps any earlier pager.
        tabButtonsBar.removeAllViews();

        if (!(pager.getAdapter() instanceof PSPDFOutlineView.OutlinePagerAdapter))
        {
            return;
        }

        final PSPDFOutlineView.OutlinePagerAdapter adapter = (PSPDFOutlineView.OutlinePagerAdapter) pager.getAdapter();

        if (adapter == null)
        {
            return;
        }

        // The indicator reads the page count from this pager when drawing and gets scroll offsets
        // through the listener; invalidate draws it at once for the new pager.
        tabIndicator.viewPager = pager;
        pager.addOnPageChangeListener(tabIndicator);
        tabIndicator.invalidate();

        // Pixel padding applied to all four sides of each button.
        int padding = ViewUtils.dpToPx(getContext(), 4);

        for (int i = 0, until = adapter.getCount(); i < until; i++)
        {
            // The click listener captures this final copy of the index, since the loop variable
            // keeps changing.
            final int position = i;

            Button button = new Button(getContext());
            // Width 0 with weight 1 splits the bar evenly: with three pages each button gets a
            // third, matching the indicator's width of canvas width divided by page count.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            button.setPadding(padding, padding, padding, padding);
            button.setText(adapter.getPageTitle(position).toString().toUpperCase(Locale.getDefault()));
            button.setId(adapter.getTabButtonId(position));
            button.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setMaxLines(1);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Changing the page produces scroll callbacks, which slide the indicator to
                    // this tab.
                    pager.setCurrentItem(position);
                }
            });
            tabButtonsBar.addView(button, layoutParams);
        }
    }

    public void setTabIndicatorColor(@ColorInt final int color)
    {
        tabIndicator.setIndicatorColor(color);
    }

    @ColorInt
    public int getTabIndicatorColor()
    {
        return tabIndicator.getTabIndicatorColor();
    }
}
