/*
 * Holds its enclosing AnnotationInspectorBinder and one captured annotation; its callback a passes
 * the picked color and that annotation to bz.b, then calls d on the binder's controller.
 */
package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public final class AnnotationInspectorBinder$7 implements com.pspdfkit.ui.inspector.views.c.a {
    final AnnotationInspectorBinder this$0;
    final com.pspdfkit.annotations.a val$annotation;

    public AnnotationInspectorBinder$7(AnnotationInspectorBinder annotationinspectorbinder, com.pspdfkit.annotations.a annotation) {
        this$0 = annotationinspectorbinder;
        val$annotation = annotation;
    }

    @Override
    public final void a(@NonNull com.pspdfkit.ui.inspector.views.c picker, @ColorInt int i) {
        bz.b(val$annotation, i);
        this$0.controller.d();
        // Builds and sends an event that carries the annotation and the action foreground_color.
        a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "foreground_color").a("value", ca.a()).a();
    }
}
