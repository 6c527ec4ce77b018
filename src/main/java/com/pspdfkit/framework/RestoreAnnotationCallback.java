package com.pspdfkit.framework;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.utils.Optional;

import rx.functions.Action1;

/** An annotation callback is called when the annotation editor is asked to restore a previously used state. */
final class RestoreAnnotationCallback implements Action1<Optional<AbstractAnnotation>>{

    final AnnotationEditorFragment fragment;

    RestoreAnnotationCallback(AnnotationEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Optional<AbstractAnnotation> annotation) {
        // An empty result, meaning the annotation no longer exists, is ignored.
        if (annotation.isPresent()) {
            fragment.onAnnotationChanged(annotation.get());
        }
    }
}
