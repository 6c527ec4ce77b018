/*
 * Base renderer tied to one annotation. It keeps the annotation and a PageRect built from the
 * annotation's bounding box when it is constructed. Drawing does nothing, event handling reports
 * nothing handled, and the editable, resizable and deletable queries all return false, so a
 * subclass overrides only what it supports.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.utils.PageRect;

public class AnnotationRenderer {

    @NonNull public final AbstractAnnotation annotation;

    @NonNull public final PageRect pageRect;

    public AnnotationRenderer(@NonNull AbstractAnnotation annotation) {
        this.annotation = annotation;

        pageRect = new PageRect(annotation.getBoundingBox());
    }

    public void draw(@NonNull final Context context,
                     @NonNull final AnnotationRenderConfiguration configuration,
                     @NonNull final Canvas targetCanvas) {
        // Default implementation does nothing.
    }

    public boolean handleEvent(@NonNull final EventBus eventBus) {
        // Default implementation doesn't handle any events.
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isResizable() {
        return false;
    }

    public boolean isDeletable() {
        return false;
    }

}
