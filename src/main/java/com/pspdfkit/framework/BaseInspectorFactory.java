/*
 * Builds single inspector picker views for an annotation type from an AnnotationDefaultsManager.
 * Each create method first checks that the type has the matching AnnotationDefaultsFlag, then
 * fetches the matching defaults class. It returns null when that object is missing or gives no
 * usable range or choices. Otherwise it builds the view from context strings and the caller's
 * current value and listener, and sets a fixed view id. Callers such as AnnotationInspectorBinder
 * pass the current annotation values and must treat null as no picker for this type.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFlag;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.BorderStyleDefaults;
import com.pspdfkit.annotations.defaults.ColorDefaults;
import com.pspdfkit.annotations.defaults.LineEndTypeDefaults;
import com.pspdfkit.annotations.defaults.TextSizeDefaults;
import com.pspdfkit.annotations.defaults.ThicknessDefaults;
import com.pspdfkit.ui.inspector.InspectorItem;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

import java.util.List;

/**
 * All fields are final and set only by the constructor, so each create call depends only on its
 * arguments and the defaults manager.
 */
public class BaseInspectorFactory {

    /**
     * Also read by subclasses, for instance to load picker labels.
     */
    @NonNull
    public final Context context;

    /**
     * Queried both for the per-type property flags and for the typed defaults objects behind each
     * picker.
     */
    @NonNull
    public final AnnotationDefaultsManager defaults;

    @NonNull
    final AnnotationProperties2 preferences;

    public BaseInspectorFactory(@NonNull final Context context, @NonNull final AnnotationProperties2 preferences, @NonNull final AnnotationDefaultsManager defaults) {
        this.context = context;
        this.preferences = preferences;
        this.defaults = defaults;
    }

    /**
     * True if the type supports at least one of the inspector properties.
     */
    protected final boolean supportsAnyProperty(@NonNull final AnnotationType annotationType) {
        // Stops at the first flag the type has; a type with none returns false after every value
        // has been checked.
        for (final AnnotationDefaultsFlag property : AnnotationDefaultsFlag.values()) {
            if (defaults.hasFlag(annotationType, property)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public final InspectorItem createColorPaletteView(@NonNull final AnnotationType annotationType, @ColorInt final int selectedColor, @Nullable final ColorPickerInspectorView.OnColorPickedListener listener) {
        // The flag check comes first, so the defaults are not even looked up for a type without
        // colors.
        if (!defaults.hasFlag(annotationType, AnnotationDefaultsFlag.COLOR)) {
            return null;
        }
        final ColorDefaults colorDefaults = defaults.getDefault(annotationType, ColorDefaults.class);
        if (colorDefaults != null && hasColors(colorDefaults)) {
            // The listener may be null; the picker is still built, titled with the color label.
            final ColorPickerInspectorView colorView = new ColorPickerInspectorView(context, context.getString(R.string.pspdf__edit_menu_color), colorDefaults.getAvailableColors(), selectedColor, listener);
            // Both overloads use this same id.
            colorView.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return colorView;
        }
        return null;
    }

    /**
     * This overload is chosen by the listener's type; it builds a bare ColorPickerView with no
     * title and needs a non-null listener. A plain null literal would not compile here, since it
     * fits both overloads.
     */
    @Nullable
    public final InspectorItem createColorPaletteView(@NonNull final AnnotationType annotationType, @ColorInt final int selectedColor, @NonNull final ColorPickerView.OnColorPickedListener listener) {
        if (!defaults.hasFlag(annotationType, AnnotationDefaultsFlag.COLOR)) {
            return null;
        }
        final ColorDefaults colorDefaults = defaults.getDefault(annotationType, ColorDefaults.class);
        if (colorDefaults != null && hasColors(colorDefaults)) {
            final ColorPickerView colorPicker = new ColorPickerView(context, colorDefaults.getAvailableColors(), selectedColor, false);
            colorPicker.setOnColorPickedListener(listener);
            colorPicker.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return colorPicker;
        }
        return null;
    }

    @Nullable
    public final InspectorItem createThicknessInspector(@NonNull final AnnotationType annotationType, @FloatRange(from = 1.0) final float currentValue, @Nullable final SliderPickerInspectorView.OnValuePickedListener listener) {
        if (!defaults.hasFlag(annotationType, AnnotationDefaultsFlag.THICKNESS)) {
            return null;
        }
        final ThicknessDefaults thicknessDefaults = defaults.getDefault(annotationType, ThicknessDefaults.class);
        // A range whose min is equal to or above its max, such as 5 to 5, gets no picker.
        if (thicknessDefaults == null || thicknessDefaults.getMinThickness() >= thicknessDefaults.getMaxThickness()) {
            return null;
        }
        // Casting to int truncates: a range of 0.5 to 40.9 with a current value of 2.7 gives a
        // slider from 0 to 40 set at 2.
        final SliderPickerInspectorView picker = new SliderPickerInspectorView(context, context.getString(R.string.pspdf__picker_thickness), context.getString(R.string.pspdf__unit_pt), (int)thicknessDefaults.getMinThickness(), (int)thicknessDefaults.getMaxThickness(), (int)currentValue, listener);
        picker.setId(R.id.pspdf__annotation_inspector_view_thickness_picker);
        return picker;
    }

    @Nullable
    public final InspectorItem createTextSizeInspector(@NonNull final AnnotationType annotationType, @FloatRange(from = 1.0) final float currentValue, @Nullable final SliderPickerInspectorView.OnValuePickedListener listener) {
        if (!defaults.hasFlag(annotationType, AnnotationDefaultsFlag.TEXT_SIZE)) {
            return null;
        }
        final TextSizeDefaults textSizeDefaults = defaults.getDefault(annotationType, TextSizeDefaults.class);
        // Requires min < max; the values are then truncated to int, as for thickness.
        if (textSizeDefaults == null || textSizeDefaults.getMinTextSize() >= textSizeDefaults.getMaxTextSize()) {
            return null;
        }
        // Labeled with the generic size string but the same point unit as thickness.
        final SliderPickerInspectorView picker = new SliderPickerInspectorView(context, context.getString(R.string.pspdf__size), context.getString(R.string.pspdf__unit_pt), (int)textSizeDefaults.getMinTextSize(), (int)textSizeDefaults.getMaxTextSize(), (int)currentValue, listener);
        picker.setId(R.id.pspdf__annotation_inspector_view_text_size_picker);
        return picker;
    }

    @Nullable
    public final InspectorItem createBorderStyleInspector(@NonNull final AnnotationType annotationType, @NonNull final BorderStyle borderStyle, @Nullable final List<Integer> dashArray, @Nullable final BorderStylePickerInspectorView.OnBorderStylePickedListener listener) {
        if (!defaults.hasFlag(annotationType, AnnotationDefaultsFlag.BORDER_STYLE)) {
            return null;
        }
        final BorderStyleDefaults borderStyleDefaults = defaults.getDefault(annotationType, BorderStyleDefaults.class);
        // A missing or empty preset list gets no picker, which also keeps get(0) below from
        // failing.
        if (borderStyleDefaults == null || borderStyleDefaults.getBorderStylePresets() == null || borderStyleDefaults.getBorderStylePresets().isEmpty()) {
            return null;
        }
        final List<BorderStylePreset> borderStyles = borderStyleDefaults.getBorderStylePresets();
        // Preselect the entry matching the current style and dash array, falling back to the first one.
        BorderStylePreset borderStyleEntry = borderStyles.get(0);
        // A preset matches only if its style equals the given one and its dash array is the same
        // reference (both null included) or equals the given list.
        for (final BorderStylePreset entry : borderStyles) {
            if (entry.getBorderStyle() != borderStyle) {
                continue;
            }
            final List<Integer> entryDashArray = entry.getDashArray();
            // Example: a given [2, 2] skips a preset with null or [1, 1] and matches one with [2,
            // 2]; a given null matches only a preset whose dash array is null.
            if (dashArray != entryDashArray && (entryDashArray == null || !entryDashArray.equals(dashArray))) {
                continue;
            }
            borderStyleEntry = entry;
            break;
        }
        final BorderStylePickerInspectorView picker = new BorderStylePickerInspectorView(context, context.getString(R.string.pspdf__picker_line_style), borderStyles, borderStyleEntry, listener);
        picker.setId(R.id.pspdf__annotation_inspector_view_border_style_picker);
        return picker;
    }

    @Nullable
    public final InspectorItem createLineEndInspector(@NonNull final AnnotationType annotationType, @NonNull final LineEndType lineEndType, @NonNull final String label, final boolean isLineStart, @Nullable final LineEndTypePickerInspectorView.OnLineEndTypePickedListener listener) {
        if (!defaults.hasFlag(annotationType, AnnotationDefaultsFlag.LINE_ENDS)) {
            return null;
        }
        final LineEndTypeDefaults lineEndDefaults = defaults.getDefault(annotationType, LineEndTypeDefaults.class);
        // A null or empty list of available line ends gets no picker.
        if (lineEndDefaults == null || lineEndDefaults.getAvailableLineEnds() == null || lineEndDefaults.getAvailableLineEnds().isEmpty()) {
            return null;
        }
        final LineEndTypePickerInspectorView picker = new LineEndTypePickerInspectorView(context, label, lineEndDefaults.getAvailableLineEnds(), lineEndType, isLineStart, listener);
        // Start and end pickers get different ids, so both can sit in one inspector under distinct
        // ids.
        picker.setId(isLineStart ? R.id.pspdf__annotation_inspector_view_line_start_picker : R.id.pspdf__annotation_inspector_view_line_end_picker);
        return picker;
    }

    /**
     * The colors are an array; null or zero length means no color picker.
     */
    private static boolean hasColors(@NonNull final ColorDefaults colorDefaults) {
        return colorDefaults.getAvailableColors() != null && colorDefaults.getAvailableColors().length > 0;
    }
}
