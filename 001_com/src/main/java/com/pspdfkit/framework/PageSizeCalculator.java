package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Holds the sizing settings that PageSizeCalculator$1 reads when it places a stamp on a page.
 */
public final class PageSizeCalculator {

    /**
     * Lower bounds in page units, applied by the clamp, so very small images still give a stamp of
     * usable size.
     */
    float minWidth = 32f;
    float minHeight = 32f;

    public boolean keepAspectRatio = true;

    public float targetWidth = 250f;
    public float targetHeight = 250f;

    @NonNull
    public final Context context;

    public PageSizeCalculator(@NonNull Context context) {
        this.context = context;
    }
}
