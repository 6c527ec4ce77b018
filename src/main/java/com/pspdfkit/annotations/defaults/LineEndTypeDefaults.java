package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/** Defaults of annotation types whose line ends can be picked. */
public interface LineEndTypeDefaults {

    /** The line ends to pick from. */
    @NonNull
    List<LineEndType> getAvailableLineEnds();
}
