/*
 * Handles an annotation selection event by creating an editor for the event's annotation within
 * the stored fragment, then wiring it to the view and showing it.
 */
package com.pspdfkit.framework.views.document;

import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editors.AnnotationEditor;

import rx.functions.Action1;

final class DocumentView$3 implements Action1<DocumentEvents.AnnotationSelectionEvent> {

    final DocumentView view;
    final PdfFragment fragment;

    DocumentView$3(DocumentView view, PdfFragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public final void call(DocumentEvents.AnnotationSelectionEvent event) {
        AnnotationEditor editor = AnnotationEditor.create(event.annotation, this.fragment);
        // When no editor is created for the annotation, nothing is shown and no handler is
        // attached.
        if (editor != null) {
            editor.setListener(this.view.new SelectionHandler(event.selected));
            editor.show(event.animated);
        }
    }

}
