/*
 * Builds a vertical inspector row with a label above a horizontal strip, and the strip holds one
 * sample line per preset, each taking an equal share of the width. The selection lives in the
 * samples' own selected state. A click marks only the clicked sample as selected, which redraws it
 * in the accent colour, and then passes its preset to the optional listener. Each sample turns its
 * preset's dash list into a dash effect once, when it is built, and chooses its colour again on
 * every draw.
 */
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.framework.InspectorItemStyle;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.inspector.InspectorItem;

import java.util.List;

/**
 * Inspector row to pick a line style: each style is shown as a sample line, the picked one in the
 * accent colour.
 */
public final class BorderStylePickerInspectorView extends LinearLayout implements InspectorItem {

    /** Told when a line style is picked. */
    public interface OnBorderStylePickedListener {
        void onBorderStylePicked(@NonNull BorderStylePickerInspectorView view, @NonNull BorderStylePreset preset);
    }

    public BorderStylePickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull List<BorderStylePreset> presets,
                                          @NonNull BorderStylePreset selected, @Nullable final OnBorderStylePickedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        final InspectorItemStyle style = InspectorItemStyle.create(context);
        setPadding(style.padding, style.verticalPadding, style.padding, style.verticalPadding);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(style.textColor);
        addView(labelView);
        final LinearLayout row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, style.itemHeight));
        for (final BorderStylePreset preset : presets) {
            final SampleLine sample = new SampleLine(context, preset, style);
            // Presets are compared by identity, so the selected preset must be the very object
            // held in the list. An equal but distinct object leaves no sample selected.
            sample.setSelected(preset == selected);
            sample.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every child of the strip is visited instead of remembering the last pick, so
                    // exactly the clicked sample ends up selected and all others are cleared.
                    for (int i = 0; i < row.getChildCount(); i++) {
                        row.getChildAt(i).setSelected(row.getChildAt(i) == v);
                    }
                    if (listener != null) {
                        listener.onBorderStylePicked(BorderStylePickerInspectorView.this, preset);
                    }
                }
            });
            // Width 0 with weight 1 splits the strip equally among the samples, so four presets
            // get a quarter of the width each.
            row.addView(sample, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /** A horizontal line drawn in the style of a preset. */
    private static final class SampleLine extends View {
        @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        @NonNull private final InspectorItemStyle style;

        SampleLine(@NonNull Context context, @NonNull BorderStylePreset preset, @NonNull InspectorItemStyle style) {
            super(context);
            this.style = style;
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is fixed at 2 dp, whatever the preset.
            paint.setStrokeWidth(ViewUtils.dpToPx(context, 2));
            List<Integer> dashes = preset.getDashArray();
            if (dashes != null && dashes.size() >= 2) {
                // An odd-length dash list is cut to an even length, because the dash effect reads
                // on/off pairs. For example, [3, 2, 1] becomes [3, 2] and the trailing 1 is
                // dropped. A null list, or one with fewer than two entries, leaves the line solid.
                float[] intervals = new float[dashes.size() - dashes.size() % 2];
                for (int i = 0; i < intervals.length; i++) {
                    // Each length is doubled before it is converted from dp to pixels, so a dash
                    // of 3 is drawn 6 dp long.
                    intervals[i] = ViewUtils.dpToPx(context, (float) dashes.get(i) * 2);
                }
                paint.setPathEffect(new DashPathEffect(intervals, 0));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The colour is chosen on every draw from the selected state, which is why setSelected
            // has to invalidate.
            paint.setColor(isSelected() ? style.accentColor : style.textColor);
            float y = getHeight() / 2f;
            // The line runs across the middle 70% of the width, from 15% to 85%, at half the
            // height.
            canvas.drawLine(getWidth() * 0.15f, y, getWidth() * 0.85f, y, paint);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Forces a redraw so that the colour change shows at once.
            invalidate();
        }
    }
}
