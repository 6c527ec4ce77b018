package com.pspdfkit.ui.inspector.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

/**
 * A line style to pick: a border style and, for dashed lines, the dash pattern.
 */
public final class BorderStylePreset {

    @NonNull private final BorderStyle borderStyle;
    @Nullable private final List<Integer> dashArray;

    /**
     * The list is stored as given, not copied.
     */
    public BorderStylePreset(@NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        this.borderStyle = borderStyle;
        this.dashArray = dashArray;
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    /** Dash and gap lengths in points, or null for a solid line. */
    @Nullable
    public List<Integer> getDashArray() {
        return dashArray;
    }
}
