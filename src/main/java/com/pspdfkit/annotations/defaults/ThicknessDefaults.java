package com.pspdfkit.annotations.defaults;

/** Defaults of annotation types whose line thickness can be picked, in points. */
public interface ThicknessDefaults {

    /**
     * InkDefaults and LineDefaults both give a range of 1 to 40.
     */
    float getMinThickness();

    float getMaxThickness();
}
