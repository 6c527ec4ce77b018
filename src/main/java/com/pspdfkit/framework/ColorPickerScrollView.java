/*
 * Wraps one ColorPickerView in a horizontal scroll container with its scrollbar hidden. On every
 * measure pass it sizes the picker's blocks from the width available.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.HorizontalScrollView;

public final class ColorPickerScrollView extends HorizontalScrollView {
    @NonNull private ColorPickerView colorPickerView;

    public ColorPickerScrollView(@NonNull final Context context, @NonNull final ColorPickerView view) {
        super(context);

        colorPickerView = view;
        setHorizontalScrollBarEnabled(false);
        addView(colorPickerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = getDefaultSize(0, widthMeasureSpec);
        // Fits about five and a half blocks across, less 10 px each: a 1100 px width gives 1100 /
        // 5.5 - 10 = 190.
        int blockWidth = (int) (measuredWidth / 5.5 - 10);
        colorPickerView.setBlockWidthDimension(blockWidth);
        // The block width is set before super.onMeasure measures the child, so the child is
        // measured with the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @NonNull
    public ColorPickerView getColorPickerView() {
        return colorPickerView;
    }
}
