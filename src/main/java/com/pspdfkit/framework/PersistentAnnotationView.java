package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A view of an annotation that stays on its page (the icon of a note), unlike the views that are
 * only shown while an annotation is edited.
 */
public class PersistentAnnotationView extends AnnotationImageView {

    /**
     * Adds no behaviour to AnnotationImageView.
     */
    public PersistentAnnotationView(@NonNull Context context) {
        super(context);
    }
}
