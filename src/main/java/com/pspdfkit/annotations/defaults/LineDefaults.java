/*
 * Line defaults enable four properties, each supplied by one implemented interface: colour from
 * the extended palette, thickness from 1 to 40 points, a fixed list of line styles, and every line
 * end type.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/** Defaults of line annotations: colour, thickness, line style and line ends. */
public class LineDefaults extends AnnotationDefaults
        implements ColorDefaults, ThicknessDefaults, BorderStyleDefaults, LineEndTypeDefaults {

    public LineDefaults(@NonNull Context context) {
        // Keep each flag in step with the interface that supplies its choices. All four are set
        // here, matching the four interfaces this class implements.
        super(EnumSet.of(AnnotationDefaultsFlag.COLOR, AnnotationDefaultsFlag.THICKNESS,
                AnnotationDefaultsFlag.BORDER_STYLE, AnnotationDefaultsFlag.LINE_ENDS));
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.extendedColorPalette;
    }

    @Override
    public float getMinThickness() {
        return 1;
    }

    @Override
    public float getMaxThickness() {
        return 40;
    }

    /** A solid line and three dash patterns (dash and gap lengths in points). */
    @NonNull
    @Override
    public List<BorderStylePreset> getBorderStylePresets() {
        // A new list is built on each call. Arrays.asList returns a fixed-size list, so presets
        // cannot be added or removed through it. The solid preset carries null in place of a
        // pattern, and each dashed entry uses equal dash and gap, e.g. 3 and 3.
        return Arrays.asList(
                new BorderStylePreset(BorderStyle.SOLID, null),
                new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)),
                new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)),
                new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)));
    }

    @NonNull
    @Override
    public List<LineEndType> getAvailableLineEnds() {
        // values() returns the constants in declaration order, so this list follows LineEndType's
        // order and includes any constant added there without a change here.
        return Arrays.asList(LineEndType.values());
    }
}
