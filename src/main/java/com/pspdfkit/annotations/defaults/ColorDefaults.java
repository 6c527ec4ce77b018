package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

/** Defaults of annotation types whose colour can be picked. */
public interface ColorDefaults {

    /** The colours to pick from. */
    @NonNull
    int[] getAvailableColors();
}
