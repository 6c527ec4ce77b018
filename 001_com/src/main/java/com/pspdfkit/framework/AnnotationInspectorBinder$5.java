package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

/**
 * Listener for the line start picker; the current end type is kept.
 */
public final class AnnotationInspectorBinder$5 implements com.pspdfkit.ui.inspector.views.h.a {
    final AnnotationInspectorBinder this$0;
    final com.pspdfkit.annotations.a val$annotation;

    public AnnotationInspectorBinder$5(AnnotationInspectorBinder annotationinspectorbinder, com.pspdfkit.annotations.a annotation) {
        this$0 = annotationinspectorbinder;
        val$annotation = annotation;
    }

    @Override
    public final void a(@NonNull com.pspdfkit.ui.inspector.views.h picker, @NonNull com.pspdfkit.annotations.j lineendtype) {
        // The annotation must be a com.pspdfkit.annotations.i, or the cast throws
        // ClassCastException.
        Pair pair = ((com.pspdfkit.annotations.i) val$annotation).E();
        ((com.pspdfkit.annotations.i) val$annotation).a(lineendtype, (com.pspdfkit.annotations.j) pair.second);
        this$0.controller.d();
        // Logged as "start,end", e.g. "A,B" for the names of the new start type and the kept end
        // type.
        a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "line_ends").a("value", String.format("%s,%s", new Object[] {
            lineendtype.name(), ((com.pspdfkit.annotations.j) pair.second).name()
        })).a();
    }
}
