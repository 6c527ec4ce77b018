package com.pspdfkit.annotations.defaults;

/** Defaults of annotation types whose text size can be picked, in points. */
public interface TextSizeDefaults {

    /**
     * FreeTextDefaults gives a range of 6 to 72.
     */
    float getMinTextSize();

    float getMaxTextSize();
}
