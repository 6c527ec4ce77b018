package com.pspdfkit.framework;

import android.support.annotation.NonNull;

public final class AnnotationInspectorBinder$3 implements com.pspdfkit.ui.inspector.views.i.a {
    final AnnotationInspectorBinder this$0;
    final com.pspdfkit.annotations.a val$annotation;

    public AnnotationInspectorBinder$3(AnnotationInspectorBinder annotationinspectorbinder, com.pspdfkit.annotations.a annotation) {
        this$0 = annotationinspectorbinder;
        val$annotation = annotation;
    }

    @Override
    public final void a(@NonNull com.pspdfkit.ui.inspector.views.i picker, int j) {
        // Only a change accepted by bz.c notifies the controller and is logged.
        if (bz.c(val$annotation, j)) {
            this$0.controller.d();
            // The action key is spelled "text_Size" with a capital S.
            a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "text_Size").a("value", j).a();
        }
    }
}
