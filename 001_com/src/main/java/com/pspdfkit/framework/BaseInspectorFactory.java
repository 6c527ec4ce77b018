package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.box.androidsdk.preview.R;

import java.util.List;

/**
 * Builds inspector views from per-type defaults. Each factory returns null when the type lacks the
 * property or its defaults are missing or unusable.
 */
public class BaseInspectorFactory {

    @NonNull
    public final Context context;

    @NonNull
    public final com.pspdfkit.annotations.defaults.d defaults;

    @NonNull
    final com.pspdfkit.annotations.defaults.k preferences;

    public BaseInspectorFactory(@NonNull final Context context, @NonNull final com.pspdfkit.annotations.defaults.k preferences, @NonNull final com.pspdfkit.annotations.defaults.d defaults) {
        this.context = context;
        this.preferences = preferences;
        this.defaults = defaults;
    }

    /**
     * True if the type supports at least one property from l.values().
     */
    protected final boolean supportsAnyProperty(@NonNull final com.pspdfkit.annotations.c annotationType) {
        for (final com.pspdfkit.annotations.defaults.l property : com.pspdfkit.annotations.defaults.l.values()) {
            if (defaults.a(annotationType, property)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public final com.pspdfkit.ui.inspector.d createColorPaletteView(@NonNull final com.pspdfkit.annotations.c annotationType, @ColorInt final int selectedColor, @Nullable final com.pspdfkit.ui.inspector.views.d.a listener) {
        // Support for the property is checked before its defaults are fetched; either check can
        // yield null.
        if (!defaults.a(annotationType, com.pspdfkit.annotations.defaults.l.COLOR)) {
            return null;
        }
        final com.pspdfkit.annotations.defaults.b colorDefaults = defaults.a(annotationType, com.pspdfkit.annotations.defaults.b.class);
        // Null or empty colour lists give no view, not an empty palette.
        if (colorDefaults != null && hasColors(colorDefaults)) {
            // The listener may be null here, and it goes to the constructor.
            final com.pspdfkit.ui.inspector.views.d colorView = new com.pspdfkit.ui.inspector.views.d(context, context.getString(R.string.pspdf__edit_menu_color), colorDefaults.d(), selectedColor, listener);
            colorView.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return colorView;
        }
        return null;
    }

    @Nullable
    public final com.pspdfkit.ui.inspector.d createColorPaletteView(@NonNull final com.pspdfkit.annotations.c annotationType, @ColorInt final int selectedColor, @NonNull final com.pspdfkit.ui.inspector.views.c.a listener) {
        if (!defaults.a(annotationType, com.pspdfkit.annotations.defaults.l.COLOR)) {
            return null;
        }
        final com.pspdfkit.annotations.defaults.b colorDefaults = defaults.a(annotationType, com.pspdfkit.annotations.defaults.b.class);
        if (colorDefaults != null && hasColors(colorDefaults)) {
            // The last constructor argument is a fixed false flag.
            final com.pspdfkit.ui.inspector.views.c colorPicker = new com.pspdfkit.ui.inspector.views.c(context, colorDefaults.d(), selectedColor, false);
            colorPicker.setOnColorPickedListener(listener);
            // Both colour overloads share one view ID, so only one of them should be in an
            // inspector at a time.
            colorPicker.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return colorPicker;
        }
        return null;
    }

    @Nullable
    public final com.pspdfkit.ui.inspector.d createThicknessInspector(@NonNull final com.pspdfkit.annotations.c annotationType, @FloatRange(from = 1.0) final float currentValue, @Nullable final com.pspdfkit.ui.inspector.views.i.a listener) {
        if (!defaults.a(annotationType, com.pspdfkit.annotations.defaults.l.THICKNESS)) {
            return null;
        }
        final com.pspdfkit.annotations.defaults.j thicknessDefaults = defaults.a(annotationType, com.pspdfkit.annotations.defaults.j.class);
        // An empty or inverted range (min >= max) gives no picker.
        if (thicknessDefaults == null || thicknessDefaults.i() >= thicknessDefaults.j()) {
            return null;
        }
        // Min, max and current value are truncated to int; e.g. 1.9–40.5 with current 4.7 becomes
        // 1–40 with 4.
        final com.pspdfkit.ui.inspector.views.i picker = new com.pspdfkit.ui.inspector.views.i(context, context.getString(R.string.pspdf__picker_thickness), context.getString(R.string.pspdf__unit_pt), (int)thicknessDefaults.i(), (int)thicknessDefaults.j(), (int)currentValue, listener);
        picker.setId(R.id.pspdf__annotation_inspector_view_thickness_picker);
        return picker;
    }

    @Nullable
    public final com.pspdfkit.ui.inspector.d createTextSizeInspector(@NonNull final com.pspdfkit.annotations.c annotationType, @FloatRange(from = 1.0) final float currentValue, @Nullable final com.pspdfkit.ui.inspector.views.i.a listener) {
        if (!defaults.a(annotationType, com.pspdfkit.annotations.defaults.l.TEXT_SIZE)) {
            return null;
        }
        final com.pspdfkit.annotations.defaults.i textSizeDefaults = defaults.a(annotationType, com.pspdfkit.annotations.defaults.i.class);
        // Requires b() < h(); the values are then truncated to int, as for thickness.
        if (textSizeDefaults == null || textSizeDefaults.b() >= textSizeDefaults.h()) {
            return null;
        }
        final com.pspdfkit.ui.inspector.views.i picker = new com.pspdfkit.ui.inspector.views.i(context, context.getString(R.string.pspdf__size), context.getString(R.string.pspdf__unit_pt), (int)textSizeDefaults.b(), (int)textSizeDefaults.h(), (int)currentValue, listener);
        picker.setId(R.id.pspdf__annotation_inspector_view_text_size_picker);
        return picker;
    }

    @Nullable
    public final com.pspdfkit.ui.inspector.d createBorderStyleInspector(@NonNull final com.pspdfkit.annotations.c annotationType, @NonNull final com.pspdfkit.annotations.d borderStyle, @Nullable final List<Integer> dashArray, @Nullable final com.pspdfkit.ui.inspector.views.a.a_2 listener) {
        if (!defaults.a(annotationType, com.pspdfkit.annotations.defaults.l.BORDER_STYLE)) {
            return null;
        }
        final com.pspdfkit.annotations.defaults.a borderStyleDefaults = defaults.a(annotationType, com.pspdfkit.annotations.defaults.a.class);
        // A null or empty style list gives no picker, so get(0) below always has an entry.
        if (borderStyleDefaults == null || borderStyleDefaults.b() == null || borderStyleDefaults.b().isEmpty()) {
            return null;
        }
        final List<com.pspdfkit.ui.inspector.views.b> borderStyles = borderStyleDefaults.b();
        // Preselect the entry matching the current style and dash array, falling back to the first one.
        com.pspdfkit.ui.inspector.views.b borderStyleEntry = borderStyles.get(0);
        for (final com.pspdfkit.ui.inspector.views.b entry : borderStyles) {
            if (entry.a() != borderStyle) {
                continue;
            }
            final List<Integer> entryDashArray = entry.b();
            // An entry matches when both arrays are the same reference (including both null) or
            // they are equal by equals; an entry with a null array never matches a non-null one.
            if (dashArray != entryDashArray && (entryDashArray == null || !entryDashArray.equals(dashArray))) {
                continue;
            }
            borderStyleEntry = entry;
            break;
        }
        final com.pspdfkit.ui.inspector.views.a picker = new com.pspdfkit.ui.inspector.views.a(context, context.getString(R.string.pspdf__picker_line_style), borderStyles, borderStyleEntry, listener);
        picker.setId(R.id.pspdf__annotation_inspector_view_border_style_picker);
        return picker;
    }

    @Nullable
    public final com.pspdfkit.ui.inspector.d createLineEndInspector(@NonNull final com.pspdfkit.annotations.c annotationType, @NonNull final com.pspdfkit.annotations.j lineEndType, @NonNull final String label, final boolean isLineStart, @Nullable final com.pspdfkit.ui.inspector.views.h.a listener) {
        if (!defaults.a(annotationType, com.pspdfkit.annotations.defaults.l.LINE_ENDS)) {
            return null;
        }
        final com.pspdfkit.annotations.defaults.c lineEndDefaults = defaults.a(annotationType, com.pspdfkit.annotations.defaults.c.class);
        // A null or empty list of line end types gives no picker.
        if (lineEndDefaults == null || lineEndDefaults.b_() == null || lineEndDefaults.b_().isEmpty()) {
            return null;
        }
        final com.pspdfkit.ui.inspector.views.h picker = new com.pspdfkit.ui.inspector.views.h(context, label, lineEndDefaults.b_(), lineEndType, isLineStart, listener);
        // Start and end pickers get separate IDs so both can be shown at once.
        picker.setId(isLineStart ? R.id.pspdf__annotation_inspector_view_line_start_picker : R.id.pspdf__annotation_inspector_view_line_end_picker);
        return picker;
    }

    private static boolean hasColors(@NonNull final com.pspdfkit.annotations.defaults.b colorDefaults) {
        // Null and zero-length colour arrays are treated alike.
        return colorDefaults.d() != null && colorDefaults.d().length > 0;
    }
}
