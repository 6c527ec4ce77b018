package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.dialog.stamps.StampItem;

import java.util.List;

/** Defaults of stamps: the stamps the picker offers. */
public interface StampAnnotationDefaultsProvider {

    /**
     * StampDefaults returns its own list here, not a copy.
     */
    @NonNull
    List<StampItem> getStampItems();
}
