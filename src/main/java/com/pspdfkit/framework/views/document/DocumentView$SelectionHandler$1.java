/*
 * Receives an annotation, optionally updates it in the document's provider and refreshes its page
 * editor, then removes it through AnnotationUtils against the view's annotation manager.
 */
package com.pspdfkit.framework.views.document;

import android.text.TextUtils;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.SimpleCompletableSubscriber;
import com.pspdfkit.framework.views.page.PageLayout;

final class DocumentView$SelectionHandler$1 extends SimpleCompletableSubscriber {

    final DocumentView.SelectionHandler handler;
    final boolean forceLayout;

    DocumentView$SelectionHandler$1(DocumentView.SelectionHandler handler, boolean forceLayout) {
        this.handler = handler;
        this.forceLayout = forceLayout;
    }

    @Override
    public final void onNext(Object value) {
        // The cast assumes every emitted value is an annotation.
        AbstractAnnotation annotation = (AbstractAnnotation) value;
        // Refresh the page when forced, or when the selected annotation has no title.
        if (this.forceLayout ||
                (TextUtils.isEmpty(annotation.getTitle()) && this.handler.selected)) {
            this.handler.view.documentHolder.getDocument().annotationProvider.updateAnnotation(annotation);
            PageLayout pageLayout = this.handler.view.getPageLayout(annotation.getPageIndex());
            // A page with no current layout is skipped.
            if (pageLayout != null) {
                pageLayout.getPageEditor().refresh(true, false);
            }
        }

        // Runs whatever the branch decided: with forceLayout false and a titled annotation, it is
        // removed with no update.
        AnnotationUtils.removeAnnotation(this.handler.view.documentHolder.getDocument(),
                this.handler.view.annotationManager, annotation);
    }

    /**
     * Errors are ignored, leaving no update or removal.
     */
    @Override
    public final void onError(Throwable e) {

    }

}
