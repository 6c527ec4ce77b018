package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.framework.BufferTable;

/**
 * Represent a link annotation that navigates to an action when the user clicks it.
 */
public class LinkAnnotation extends AbstractAnnotation {

    public LinkAnnotation(@NonNull final BufferTable pTable) {
        super(pTable);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    /**
     * Left empty: a link has no inner geometry to rescale when its bounds change.
     */
    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {

    }

    /**
     * Returns the action this link should emit when the user tapped on it.
     * Returns {@code null} when there is no action attached to the link.
     *
     * @return The action this link should emit when the user tapped on it.
     */
    @Nullable
    public AnnotationAction getAction() {
        // Returns null when no action is stored under key 3000.
        return properties.getValue(3000, AnnotationAction.class);
    }
}
