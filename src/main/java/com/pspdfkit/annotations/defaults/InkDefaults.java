/*
 * Ink defaults flag colour and thickness as editable. They offer the shared extended palette and a
 * thickness range of 1 to 40 points, the same range that line defaults use.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;

import java.util.EnumSet;

/** Defaults of ink annotations: colour and thickness. */
public class InkDefaults extends AnnotationDefaults implements ColorDefaults, ThicknessDefaults {

    public InkDefaults(@NonNull Context context) {
        // The two flags correspond to the ColorDefaults and ThicknessDefaults implemented below.
        super(EnumSet.of(AnnotationDefaultsFlag.COLOR, AnnotationDefaultsFlag.THICKNESS));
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
}
