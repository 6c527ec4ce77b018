/*
 * Markup defaults enable only the colour property. They offer the light palette rather than the
 * extended palette that ink, line and free text use.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationUtils;

import java.util.EnumSet;

/** Defaults of the text markup annotations (highlight, underline, strikeout, squiggly): colour. */
public class MarkupDefaults extends AnnotationDefaults implements ColorDefaults {

    public MarkupDefaults(@NonNull Context context, @NonNull AnnotationType annotationType) {
        // The same single flag is used whatever annotation type is passed in.
        super(EnumSet.of(AnnotationDefaultsFlag.COLOR));
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.lightColorPalette;
    }
}
