/*
 * Collects the sizes and colors used by property inspector items, read once from a context. Values
 * come from the inspector styles, with resource dimensions or fixed colors as defaults, plus the
 * theme accent color and dimensions taken directly from resources. Instances are only made through
 * create, and every field except accentColor is final after construction.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.box.androidsdk.preview.R;

public final class InspectorItemStyle {
    public final int itemHeight;
    @ColorInt private final int backgroundColor;
    @ColorInt public final int textColor;
    @ColorInt public int accentColor;

    public final int previewItemHeight;
    public final int padding;
    public final int verticalPadding;

    @NonNull
    public static InspectorItemStyle create(@NonNull Context context) {
        return new InspectorItemStyle(context);
    }

    private InspectorItemStyle(@NonNull Context context) {
        // Read values from the styles.
        final TypedArray styledAttributes = PropertyInspectorUtils.getPropertyInspectorStyles(context);
        itemHeight = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));
        backgroundColor = styledAttributes.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        textColor = styledAttributes.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
        // The typed array is recycled only after all styled values are read, so it must not be
        // used past this point.
        styledAttributes.recycle();

        // Read from the theme's colorAccent attribute rather than the inspector styles; as the
        // only non-final field, callers can override it later.
        accentColor = ViewUtils.getThemeColor(context, R.attr.colorAccent, R.color.pspdf__color_dark);

        // These three dimensions come straight from resources, so inspector styles cannot override
        // them.
        previewItemHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        padding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }
}
