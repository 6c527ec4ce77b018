/*
 * Static helpers: one reads the property inspector's styled attributes from the theme, the other
 * gives the current page's page-to-view matrix with the zoom scaled out.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.box.androidsdk.preview.R;

public final class PropertyInspectorUtils {

    @NonNull
    public static TypedArray getPropertyInspectorStyles(@NonNull final Context context) {
        // The caller owns the returned TypedArray and should recycle it.
        return context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__PropertyInspector, R.attr.pspdf__propertyInspectorStyle, R.style.pspdf__PropertyInspector);
    }

    @NonNull
    public static Matrix getZoomCorrectedMatrix(@NonNull final com.pspdfkit.ui.PdfFragment fragment, @Nullable Matrix matrix) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        final int page = fragment.getPage();
        // A zoom scale of 2 gives a post-scale of 0.5, which undoes the zoom; a passed matrix is
        // reused and returned rather than a new one.
        final float inverseScale = 1.0f / fragment.getZoomScale(page);
        fragment.getPageToViewTransformation(page, matrix);
        matrix.postScale(inverseScale, inverseScale);
        return matrix;
    }
}
