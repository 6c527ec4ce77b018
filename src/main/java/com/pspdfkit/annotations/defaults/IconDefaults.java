package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

/** Defaults of annotation types whose icon can be picked. */
public interface IconDefaults {

    /** The names of the icons to pick from. */
    @NonNull
    String[] getAvailableIconNames();
}
