/*
 * Builds a horizontal row with a label that takes the free width and a spinner that lists the line
 * ends by readable names. The names are built in the order of the given list, so a spinner
 * position is also an index into that list, and that is how a pick is mapped back to its line end.
 * The start-or-end flag is only stored, for code that receives this view.
 */
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.InspectorItemStyle;
import com.pspdfkit.ui.inspector.InspectorItem;

import java.util.List;
import java.util.Locale;

/**
 * Inspector row to pick the shape at the start or at the end of a line.
 */
public final class LineEndTypePickerInspectorView extends LinearLayout implements InspectorItem {

    /** Told when a line end is picked. */
    public interface OnLineEndTypePickedListener {
        void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView view, @NonNull LineEndType lineEndType);
    }

    /** Whether the picker is for the start of the line (otherwise for its end). */
    public final boolean isLineStart;

    public LineEndTypePickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull final List<LineEndType> lineEnds,
                                          @NonNull LineEndType selected, boolean isLineStart,
                                          @Nullable final OnLineEndTypePickedListener listener) {
        super(context);
        this.isLineStart = isLineStart;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        InspectorItemStyle style = InspectorItemStyle.create(context);
        // The minimum height keeps this row as tall as the other inspector rows, since only
        // horizontal padding is set here.
        setMinimumHeight(style.itemHeight);
        setPadding(style.padding, 0, style.padding, 0);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(style.textColor);
        // With weight 1 the label takes whatever width the spinner leaves at its natural size.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        String[] names = new String[lineEnds.size()];
        for (int i = 0; i < names.length; i++) {
            // Turns an enum constant name into a label: underscores become spaces and the text is
            // lower-cased in the device locale. For example, a constant named CLOSED_ARROW shows
            // as "closed arrow".
            names[i] = lineEnds.get(i).name().replace('_', ' ').toLowerCase(Locale.getDefault());
        }
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
        // If the selected value is not in the list, indexOf returns -1, which is clamped to 0 so
        // the first entry shows. Passing false sets the position without animation.
        spinner.setSelection(Math.max(0, lineEnds.indexOf(selected)), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes the names array, which was built from lineEnds in the
                    // same order, so it picks the matching line end.
                    listener.onLineEndTypePicked(LineEndTypePickerInspectorView.this, lineEnds.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addView(spinner);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
