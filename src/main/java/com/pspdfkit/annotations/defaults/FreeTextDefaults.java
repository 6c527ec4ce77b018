/*
 * Free text defaults enable the colour and text-size properties through their flags. They draw
 * colours from the shared extended palette and bound the text size from 6 to 72 points.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;

import java.util.EnumSet;

/** Defaults of free text annotations: text colour and text size. */
public class FreeTextDefaults extends AnnotationDefaults implements ColorDefaults, TextSizeDefaults {

    public FreeTextDefaults(@NonNull Context context) {
        // Each flag here has a matching implemented interface, ColorDefaults and TextSizeDefaults.
        // Keep the two in step when adding or removing a property.
        super(EnumSet.of(AnnotationDefaultsFlag.COLOR, AnnotationDefaultsFlag.TEXT_SIZE));
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.extendedColorPalette;
    }

    @Override
    public float getMinTextSize() {
        return 6;
    }

    @Override
    public float getMaxTextSize() {
        return 72;
    }
}
