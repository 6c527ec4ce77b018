/*
 * Note defaults supply a note colour palette and the icon names but set no flags, so getFlags
 * returns an empty set even though choices are offered.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;

import java.util.EnumSet;

/** Defaults of note annotations: colour and icon, picked in the note editor. */
public class NoteDefaults extends AnnotationDefaults implements ColorDefaults, IconDefaults {

    public NoteDefaults(@NonNull Context context) {
        // An empty set: colour and icon are offered through ColorDefaults and IconDefaults rather
        // than named by a flag.
        super(EnumSet.noneOf(AnnotationDefaultsFlag.class));
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.noteColorPalette;
    }

    @NonNull
    @Override
    public String[] getAvailableIconNames() {
        return AnnotationUtils.noteIconNames;
    }
}
