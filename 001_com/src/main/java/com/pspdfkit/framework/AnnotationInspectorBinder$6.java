package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

/**
 * Listener for the line end picker; the current start type is kept.
 */
public final class AnnotationInspectorBinder$6 implements com.pspdfkit.ui.inspector.views.h.a {
    final AnnotationInspectorBinder this$0;
    final com.pspdfkit.annotations.a val$annotation;

    public AnnotationInspectorBinder$6(AnnotationInspectorBinder annotationinspectorbinder, com.pspdfkit.annotations.a annotation) {
        this$0 = annotationinspectorbinder;
        val$annotation = annotation;
    }

    @Override
    public final void a(@NonNull com.pspdfkit.ui.inspector.views.h picker, @NonNull com.pspdfkit.annotations.j lineendtype) {
        // The cast requires a com.pspdfkit.annotations.i annotation; pair.first holds the current
        // start type.
        Pair pair = ((com.pspdfkit.annotations.i) val$annotation).E();

        ((com.pspdfkit.annotations.i) val$annotation).a(((com.pspdfkit.annotations.j) pair.first), lineendtype);
        this$0.controller.d();
        // Logged as "start,end", with the kept start first and the new end second.
        a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "line_ends").a("value", String.format("%s,%s", new Object[] {
                ((com.pspdfkit.annotations.j) pair.first).name(), lineendtype.name()
        })).a();
    }
}
