/*
 * Builds a vertical inspector row with a label over a palette picker as wide as the row, styled
 * from the shared inspector style. Colours picked in the palette are passed on to the optional
 * listener with this row as the source, so callers never deal with the inner picker.
 */
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.framework.ColorPickerView;
import com.pspdfkit.framework.InspectorItemStyle;
import com.pspdfkit.ui.inspector.InspectorItem;

/**
 * Inspector row to pick a colour from a palette, under a label.
 */
public final class ColorPickerInspectorView extends LinearLayout implements InspectorItem {

    /** Told when a colour is picked. */
    public interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color);
    }

    public ColorPickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull int[] colors,
                                    @ColorInt int selectedColor, @Nullable final OnColorPickedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        InspectorItemStyle style = InspectorItemStyle.create(context);
        setPadding(style.padding, style.verticalPadding, style.padding, style.verticalPadding);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(style.textColor);
        addView(labelView);
        // The palette gets the caller's colours and the initial colour. The selection indicator is
        // turned on so that the current colour is marked.
        ColorPickerView picker = new ColorPickerView(context, colors, selectedColor, false);
        picker.setShowSelectionIndicator(true);
        picker.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerView view, @ColorInt int color) {
                if (listener != null) {
                    // Reports the pick again with this row, not the inner palette view, as the
                    // view argument.
                    listener.onColorPicked(ColorPickerInspectorView.this, color);
                }
            }
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
