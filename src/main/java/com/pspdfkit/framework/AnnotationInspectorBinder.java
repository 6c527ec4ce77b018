/*
 * Turns one annotation into the list of property pickers the inspector shows. It asks the
 * inherited factory methods for color, thickness, text size and border style pickers, in that
 * order, and for a LineAnnotation only, line start and line end pickers as well. Each factory call
 * returns null when the type lacks that property or its defaults offer no choices, and
 * addIfPresent drops those nulls. Every picker gets an anonymous listener that captures the
 * annotation and this binder. On a pick, the listener writes the value back to the annotation,
 * calls controller.updateAnnotation and sends a CHANGE_ANNOTATION_PROPERTY analytics event.
 */
package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.box.androidsdk.preview.R;
import com.pspdfkit.analytics.Analytics;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.InspectorItem;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates the appropriate inspector views based on the given annotation.
 */
public final class AnnotationInspectorBinder extends BaseInspectorFactory {

    /**
     * Read by AnnotationInspectorBinder$7 through its this$0 reference, which needs at least
     * package access.
     */
    @NonNull
    final AnnotationEditingController controller;

    /**
     * Creates the property inspector binder for the given controller.
     */
    public AnnotationInspectorBinder(@NonNull final AnnotationEditingController controller) {
        // The context, preferences and defaults all come from the controller's fragment, so that
        // fragment must be ready when the binder is built.
        super(controller.getView().getContext(), controller.getView().getAnnotationPreferences(), controller.getView().getAnnotationDefaults());

        this.controller = controller;
    }

    /**
     * Checks if the type of the given annotation supports any of the inspector properties.
     *
     * @param annotation Annotation to check.
     * @return True if one or more of the properties is supported for the annotation's type,
     * false otherwise.
     */
    public final boolean supportsAnnotation(@NonNull final AbstractAnnotation annotation) {
        // A true result does not promise a non-empty list from updateAnnotationInspector, because
        // each factory method can still return null when the type's defaults are missing or empty.
        return supportsAnyProperty(annotation.getType());
    }

    /**
     * The pickers for the properties the annotation's type supports, each bound to the annotation:
     * a pick changes the annotation, tells the controller and is reported to analytics.
     */
    @NonNull
    public final List<InspectorItem> updateAnnotationInspector(@NonNull final AbstractAnnotation annotation) {
        final AnnotationType type = annotation.getType();
        // Filled in a fixed order, so the inspector shows the pickers in that order; it stays
        // empty when no picker applies.
        final List<InspectorItem> items = new ArrayList<>();
        addIfPresent(items, createColorPaletteView(type, AnnotationUtils.getColor(annotation), new ColorPickerInspectorView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color) {
                // The color is written on every pick with no check against the current one, unlike
                // the slider listeners.
                AnnotationUtils.setColor(annotation, color);
                controller.updateAnnotation();
                // The logged value drops the alpha byte, so 0xFFFF0000 and 0x80FF0000 both become
                // #FF0000.
                FrameworkRegistry.getAnalyticsDispatcher().createEvent(Analytics.Event.CHANGE_ANNOTATION_PROPERTY).addAnnotationData(annotation)
                        .addString("action", "foreground_color").addString("value", String.format("#%06X", color & 0xFFFFFF)).send();
            }
        }));
        // The current width is raised to at least 1 to meet the factory's lower bound, so a width
        // of 0 is shown as 1; the factory then truncates it to an int.
        addIfPresent(items, createThicknessInspector(type, Math.max(1, AnnotationUtils.getLineWidth(annotation)), new SliderPickerInspectorView.OnValuePickedListener() {
            @Override
            public void onValuePicked(@NonNull SliderPickerInspectorView picker, int value) {
                // Only a change the annotation accepts notifies the controller and is logged.
                if (AnnotationUtils.setLineWidth(annotation, value)) {
                    controller.updateAnnotation();
                    FrameworkRegistry.getAnalyticsDispatcher().createEvent(Analytics.Event.CHANGE_ANNOTATION_PROPERTY).addAnnotationData(annotation)
                            .addString("action", "thickness").addInt("value", value).send();
                }
            }
        }));
        // Uses the same lower bound of 1 as the thickness picker; here the event action is
        // text_Size.
        addIfPresent(items, createTextSizeInspector(type, Math.max(1, AnnotationUtils.getFontSize(annotation)), new SliderPickerInspectorView.OnValuePickedListener() {
            @Override
            public void onValuePicked(@NonNull SliderPickerInspectorView picker, int value) {
                if (AnnotationUtils.setFontSize(annotation, value)) {
                    controller.updateAnnotation();
                    FrameworkRegistry.getAnalyticsDispatcher().createEvent(Analytics.Event.CHANGE_ANNOTATION_PROPERTY).addAnnotationData(annotation)
                            .addString("action", "text_Size").addInt("value", value).send();
                }
            }
        }));
        addIfPresent(items, createBorderStyleInspector(type, annotation.getBlendMode(), annotation.getFlags(), new BorderStylePickerInspectorView.OnBorderStylePickedListener() {
            @Override
            public void onBorderStylePicked(@NonNull BorderStylePickerInspectorView picker, @NonNull BorderStylePreset style) {
                boolean changed = false;
                // The border style and the dash array are compared and logged separately, so one
                // pick can send two events.
                if (annotation.getBlendMode() != style.getBorderStyle()) {
                    annotation.setBlendMode(style.getBorderStyle());
                    FrameworkRegistry.getAnalyticsDispatcher().createEvent(Analytics.Event.CHANGE_ANNOTATION_PROPERTY).addAnnotationData(annotation)
                            .addString("action", "border_style").addString("value", style.getBorderStyle().name()).send();
                    changed = true;
                }
                // Since && binds tighter than ||, the dash array is written and logged whenever
                // the preset has one, even an equal one. Otherwise it is written only when the
                // annotation has one, so both being null is the only case that skips it.
                if (annotation.getFlags() != null && !annotation.getFlags().equals(style.getDashArray()) || style.getDashArray() != null) {
                    annotation.setFlags(style.getDashArray());
                    FrameworkRegistry.getAnalyticsDispatcher().createEvent(Analytics.Event.CHANGE_ANNOTATION_PROPERTY).addAnnotationData(annotation)
                            .addString("action", "border_dash_array")
                            .addString("value", style.getDashArray() == null ? "null" : TextUtils.join(",", style.getDashArray().toArray())).send();
                    changed = true;
                }
                // The controller is told once per pick, after both events are sent, and not at all
                // when neither part changed.
                if (changed) {
                    controller.updateAnnotation();
                }
            }
        }));
        if (annotation instanceof LineAnnotation) {
            final LineAnnotation line = (LineAnnotation) annotation;
            // Read once, only to preselect each picker; the listeners below read the pair again at
            // pick time.
            final Pair<LineEndType, LineEndType> lineEnds = line.getLineEndTypes();
            addIfPresent(items, createLineEndInspector(type, lineEnds.first, context.getString(R.string.pspdf__picker_line_start), true,
                    new LineEndTypePickerInspectorView.OnLineEndTypePickedListener() {
                        /** The line start picker; the current end type is kept. */
                        @Override
                        public void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView picker, @NonNull LineEndType lineEndType) {
                            // Read at pick time so that an end type changed earlier through the
                            // other picker is kept, rather than the one captured when the list was
                            // built.
                            final Pair<LineEndType, LineEndType> pair = line.getLineEndTypes();
                            line.setLineEndTypes(lineEndType, pair.second);
                            controller.updateAnnotation();
                            // Logs both ends, start first, as their enum names joined by a comma.
                            FrameworkRegistry.getAnalyticsDispatcher().createEvent(Analytics.Event.CHANGE_ANNOTATION_PROPERTY).addAnnotationData(annotation)
                                    .addString("action", "line_ends").addString("value", String.format("%s,%s", lineEndType.name(), pair.second.name())).send();
                        }
                    }));
            // Passing false for isLineStart gives this picker the line end view id, which differs
            // from the start picker's.
            addIfPresent(items, createLineEndInspector(type, lineEnds.second, context.getString(R.string.pspdf__picker_line_end), false,
                    new LineEndTypePickerInspectorView.OnLineEndTypePickedListener() {
                        /** The line end picker; the current start type is kept. */
                        @Override
                        public void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView picker, @NonNull LineEndType lineEndType) {
                            final Pair<LineEndType, LineEndType> pair = line.getLineEndTypes();
                            // Mirrors the start listener: the freshly read start type is kept and
                            // only the end is replaced.
                            line.setLineEndTypes(pair.first, lineEndType);
                            controller.updateAnnotation();
                            FrameworkRegistry.getAnalyticsDispatcher().createEvent(Analytics.Event.CHANGE_ANNOTATION_PROPERTY).addAnnotationData(annotation)
                                    .addString("action", "line_ends").addString("value", String.format("%s,%s", pair.first.name(), lineEndType.name())).send();
                        }
                    }));
        }
        // May be empty; the caller gets a new list on every call.
        return items;
    }

    /**
     * Static helper, so a type without a property, for which the factory returns null, simply adds
     * no item.
     */
    static void addIfPresent(@NonNull List<InspectorItem> items, @Nullable InspectorItem item) {
        if (item != null) {
            items.add(item);
        }
    }
}
