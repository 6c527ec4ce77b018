package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * Colour palette listener bound to a single annotation; it applies the picked colour, then
 * notifies the controller.
 */
public final class AnnotationInspectorBinder$1 implements com.pspdfkit.ui.inspector.views.d.a {
    final AnnotationInspectorBinder this$0;
    final com.pspdfkit.annotations.a val$annotation;

    public AnnotationInspectorBinder$1(AnnotationInspectorBinder annotationinspectorbinder, com.pspdfkit.annotations.a annotation) {
        this$0 = annotationinspectorbinder;
        val$annotation = annotation;
    }

    @Override
    public final void a(@NonNull com.pspdfkit.ui.inspector.views.d view, @ColorInt int color) {
        // The colour is applied before the controller is told, so the controller sees the new
        // value.
        bz.b(val$annotation, color);
        this$0.controller.d();
        // The analytics value comes from ca.a(), not from the picked colour int.
        a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "foreground_color").a("value", ca.a()).a();
    }
}
