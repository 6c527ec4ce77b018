package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class AnnotationInspectorBinder$4 implements com.pspdfkit.ui.inspector.views.a.a_2 {
    final AnnotationInspectorBinder this$0;
    final com.pspdfkit.annotations.a val$annotation;

    public AnnotationInspectorBinder$4(AnnotationInspectorBinder annotationinspectorbinder, com.pspdfkit.annotations.a annotation) {
        this$0 = annotationinspectorbinder;
        val$annotation = annotation;
    }

    /**
     * Style and dash array are checked on their own; each change is logged separately, and the
     * controller is notified once at most.
     */
    @Override
    public final void a(@NonNull com.pspdfkit.ui.inspector.views.a picker, @NonNull com.pspdfkit.ui.inspector.views.b style) {
        boolean flag = false;
        // Enum values are compared by identity.
        if (val$annotation.n() != style.a()) {
            val$annotation.a(style.a());
            a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "border_style").a("value", style.a().name()).a();
            flag = true;
        }
        // This is true whenever the new dash array is non-null, even if it equals the current one,
        // or when a non-null current array differs from a null new one.
        if (val$annotation.p() != null && !val$annotation.p().equals(style.b()) || style.b() != null) {
            val$annotation.a(style.b());
            // A null dash array is logged as the string "null"; otherwise as comma-joined values,
            // e.g. [3, 2] becomes "3,2".
            a.e().a(com.pspdfkit.analytics.a.b.I).a(val$annotation).a("action", "border_dash_array").a("value", style.b() == null ? "null" : TextUtils.join(",", style.b().toArray())).a();
            flag = true;
        }
        if (flag) {
            this$0.controller.d();
        }
    }
}
