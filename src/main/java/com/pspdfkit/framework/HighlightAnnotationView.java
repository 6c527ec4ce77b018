/*
 * Shows a text markup annotation through the image rendering of its parent class. For highlights,
 * the view draws on a white background in a hardware layer that is composited with MULTIPLY
 * blending, so the highlight tints the page content beneath it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;

public final class HighlightAnnotationView extends AnnotationImageView {

    public HighlightAnnotationView(@NonNull Context context, @NonNull TextMarkupAnnotation trigger) {
        super(context);
        setAnnotation(trigger);
    }

    @Override
    public final void setAnnotation(@NonNull final AbstractAnnotation annotation) {
        // An equal annotation is ignored here, so the layer setup is not repeated for it.
        if(getAnnotation() != null && getAnnotation().equals(annotation)) return;

        super.setAnnotation(annotation);

        if(annotation.getType() == AnnotationType.HIGHLIGHT) {
            Paint p = new Paint();
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            setBackgroundColor(0xFFFFFFFF);
            setLayerType(View.LAYER_TYPE_HARDWARE, p);
        }
    }
}
