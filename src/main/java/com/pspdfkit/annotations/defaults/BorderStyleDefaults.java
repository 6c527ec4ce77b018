package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/** Defaults of annotation types whose line style can be picked. */
public interface BorderStyleDefaults {

    /** The line styles to pick from. */
    @NonNull
    List<BorderStylePreset> getBorderStylePresets();
}
