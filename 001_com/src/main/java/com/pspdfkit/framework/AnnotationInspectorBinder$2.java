package com.pspdfkit.framework;

import android.support.annotation.NonNull;

public final class AnnotationInspectorBinder$2 implements com.pspdfkit.ui.inspector.views.i.a {
    final AnnotationInspectorBinder this$0;
    final com.pspdfkit.annotations.a val$annotation;

    public AnnotationInspectorBinder$2(AnnotationInspectorBinder annotationinspectorbinder, com.pspdfkit.annotations.a annotation) {
        this$0 = annotationinspectorbinder;
        val$annotation = annotation;
    }

    @Override
    public final void a(@NonNull com.pspdfkit.ui.inspector.views.i picker, int j) {
        // The controller and analytics are reached only when bz.a reports that the thickness was
        // applied.
        if (bz.a(val$annotation, j)) {
            this$0.controller.d();
            // The logged value is the raw picker integer.
            a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "thickness").a("value", j).a();
        }
    }
}
