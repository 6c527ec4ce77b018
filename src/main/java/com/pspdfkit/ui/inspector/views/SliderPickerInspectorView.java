/*
 * Builds a horizontal row holding a label, a slider that fills the free width, and a text showing
 * the value with its unit. The slider only counts up from zero, so its progress holds the value
 * minus the minimum, and the minimum is added back wherever the progress is read. The value text
 * follows every change while dragging, but the listener is told only when the touch is released.
 */
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pspdfkit.framework.InspectorItemStyle;
import com.pspdfkit.ui.inspector.InspectorItem;

/**
 * Inspector row to pick a whole number in a range with a slider, showing the label and the value
 * with its unit.
 */
public final class SliderPickerInspectorView extends LinearLayout implements InspectorItem {

    /** Told when the user has picked a value. */
    public interface OnValuePickedListener {
        void onValuePicked(@NonNull SliderPickerInspectorView view, int value);
    }

    public SliderPickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull final String unit,
                                     final int min, int max, int value, @Nullable final OnValuePickedListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        InspectorItemStyle style = InspectorItemStyle.create(context);
        setMinimumHeight(style.itemHeight);
        setPadding(style.padding, 0, style.padding, 0);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(style.textColor);
        addView(labelView);
        final SeekBar slider = new SeekBar(context);
        // The slider range becomes 0 to max minus min. For example, min 1 and max 20 give a range
        // of 0 to 19.
        slider.setMax(max - min);
        // Clamps the start value into range. With min 1 and max 20, a value of 25 becomes progress
        // 19 (shown as 20), and a value below 1 becomes progress 0 (shown as 1).
        slider.setProgress(Math.max(0, Math.min(max, value) - min));
        addView(slider, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        final TextView valueView = new TextView(context);
        valueView.setTextColor(style.textColor);
        valueView.setText(value + " " + unit);
        addView(valueView);
        // The listener is attached only after the start progress is set, so that setProgress call
        // does not pass through the change handler.
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds the minimum back so the text shows the real value, not the zero-based
                // progress.
                valueView.setText((progress + min) + " " + unit);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Reporting only when the touch ends gives one notification per drag. Progress
                    // changes made in code never reach the listener.
                    listener.onValuePicked(SliderPickerInspectorView.this, seekBar.getProgress() + min);
                }
            }
        });
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
