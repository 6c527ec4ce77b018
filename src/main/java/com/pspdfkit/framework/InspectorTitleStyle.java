/*
 * Builds the inspector's title bar style on top of the base dialog title style. It overrides the
 * background, text and icon colors from the inspector styles, then sets the title height, padding
 * and corner radius from resource dimensions.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

public final class InspectorTitleStyle extends DialogTitleStyleImpl {

    public InspectorTitleStyle(@NonNull Context context) {
        super(context);

        final TypedArray typedArray = PropertyInspectorUtils.getPropertyInspectorStyles(context);
        backgroundColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__titleBackground,
                ContextCompat.getColor(context, R.color.pspdf__color_dark));
        // The default text color is a contrast color computed from the background read just above,
        // so the background must be read first.
        textColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__titleTextColor,
                ColorUtils.getContrastColor(context, backgroundColor));
        iconColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__titleIconsColor,
                Color.WHITE);
        typedArray.recycle();

        this.titleHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_title_height);
        this.titlePadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        this.cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius);
    }
}
