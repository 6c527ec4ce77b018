/*
 * Recolors its image according to view state. Each constructor reads an optional tint color state
 * list from the pspdf__StateTintImageView styleable. On each drawable state change, such as
 * pressed or selected, the matching color is applied as a color filter. Without the tint attribute
 * no filter is set.
 */
package com.pspdfkit.framework.views.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.box.androidsdk.preview.R;

/**
 * An image view that can have different color tints based on the view state.
 */
public class StateTintImageView extends ImageView
{
    @Nullable private ColorStateList tintColorStateList;

    public StateTintImageView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StateTintImageView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Passes 0 as the default style resource, so only the XML attributes and the defStyleAttr
        // style supply the tint.
        loadTintColors(context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__StateTintImageView, defStyleAttr, 0));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StateTintImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Lollipop only, because the four-argument super constructor exists from that API level.
        loadTintColors(context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__StateTintImageView, defStyleAttr, defStyleRes));
    }

    private void loadTintColors(TypedArray typedArray)
    {
        tintColorStateList = typedArray.getColorStateList(R.styleable.pspdf__StateTintImageView_pspdf__tint);
        // The list is kept in the field, so the typed array can be recycled right away.
        typedArray.recycle();
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        if (tintColorStateList != null)
        {
            // States with no matching entry fall back to the list's default color.
            setColorFilter(tintColorStateList.getColorForState(getDrawableState(), tintColorStateList.getDefaultColor()));
        }
    }
}
