/*
 * Builds the inspector item list for a creation tool. Each creator on the base factory is called
 * in turn with the tool's annotation type, the current value read from the controller, and a
 * listener. Items are collected through addIfPresent. Each listener writes the picked value back
 * to the controller, so later annotations from the tool take it on. The list order follows the
 * calls: colour, thickness, text size, border style, line start, line end.
 */
package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFlag;
import com.pspdfkit.ui.inspector.InspectorItem;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the inspector views of a creation tool: each pick changes the look of the annotations the
 * tool creates next.
 */
public final class CreationInspectorBinder extends BaseInspectorFactory {

    /**
     * Holds the tool's current style. It is read to seed each picker and written by each picker's
     * listener.
     */
    @NonNull final AnnotationCreationController controller;

    public CreationInspectorBinder(@NonNull AnnotationCreationController controller) {
        // Context, preferences and defaults all come from the controller's view. The base factory
        // keeps them, and this class later reads them as context, preferences and defaults.
        super(controller.getView().getContext(), controller.getView().getAnnotationPreferences(), controller.getView().getAnnotationDefaults());
        this.controller = controller;
    }

    /** Whether the tool's annotations have a colour to pick. */
    public boolean supportsColors(@NonNull AnnotationTool tool) {
        // Asks the annotation defaults whether the COLOR flag is set for the tool's annotation
        // type.
        return defaults.hasFlag(tool.toAnnotationType(), AnnotationDefaultsFlag.COLOR);
    }

    @NonNull
    public List<InspectorItem> updateCreationInspector(@NonNull AnnotationTool tool) {
        // Computed once and made final so the colour listener can store the preference under the
        // same type.
        final AnnotationType type = tool.toAnnotationType();
        final List<InspectorItem> items = new ArrayList<>();
        AnnotationInspectorBinder.addIfPresent(items, createColorPaletteView(type, controller.getColor(), new ColorPickerInspectorView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color) {
                controller.setColor(color);
                // The tool keeps the colour the next time it is used.
                preferences.setColor(type, color);
            }
        }));
        // One listener serves both the thickness and the text size pickers, and both are seeded
        // from getLineWidth.
        final SliderPickerInspectorView.OnValuePickedListener sizeListener = new SliderPickerInspectorView.OnValuePickedListener() {
            @Override
            public void onValuePicked(@NonNull SliderPickerInspectorView picker, int value) {
                // Free text takes its text size as the line width.
                controller.setLineWidth(value);
            }
        };
        AnnotationInspectorBinder.addIfPresent(items, createThicknessInspector(type, controller.getLineWidth(), sizeListener));
        AnnotationInspectorBinder.addIfPresent(items, createTextSizeInspector(type, controller.getLineWidth(), sizeListener));
        AnnotationInspectorBinder.addIfPresent(items, createBorderStyleInspector(type, controller.getBorderStyle(), controller.getDashPattern(),
                new BorderStylePickerInspectorView.OnBorderStylePickedListener() {
                    @Override
                    public void onBorderStylePicked(@NonNull BorderStylePickerInspectorView picker, @NonNull BorderStylePreset preset) {
                        // A preset sets the border style and dash pattern together, so the two
                        // never come from different presets.
                        controller.setBorderStyle(preset.getBorderStyle());
                        controller.setDashPattern(preset.getDashArray());
                    }
                }));
        // This start picker passes true, where the end picker passes false.
        AnnotationInspectorBinder.addIfPresent(items, createLineEndInspector(type, controller.getLineEnds().first,
                context.getString(R.string.pspdf__picker_line_start), true, new LineEndTypePickerInspectorView.OnLineEndTypePickedListener() {
                    @Override
                    public void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView picker, @NonNull LineEndType lineEndType) {
                        // The end is read at pick time, so changing the start keeps the end that
                        // is current then, not the one present when the inspector was built.
                        controller.setLineEnds(lineEndType, controller.getLineEnds().second);
                    }
                }));
        AnnotationInspectorBinder.addIfPresent(items, createLineEndInspector(type, controller.getLineEnds().second,
                context.getString(R.string.pspdf__picker_line_end), false, new LineEndTypePickerInspectorView.OnLineEndTypePickedListener() {
                    @Override
                    public void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView picker, @NonNull LineEndType lineEndType) {
                        // Likewise, the start is read at pick time, so a start picked earlier in
                        // the same inspector is kept.
                        controller.setLineEnds(controller.getLineEnds().first, lineEndType);
                    }
                }));
        // The list is built fresh on every call; earlier items are not reused.
        return items;
    }
}
