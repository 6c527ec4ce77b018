package com.pspdfkit.framework;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.framework.views.page.PageLayout;

import rx.functions.Action0;

/*package*/ final class TextSelectionHandler$1 implements Action0 {
    /**
     * Runs once the highlight of the selected text was added: the selection gives way to the
     * highlight, which the page shows.
     */
    final TextSelectionHandler handler;
    final HighlightAnnotation highlight;
    final PageLayout pageLayout;

    /*package*/ TextSelectionHandler$1(final TextSelectionHandler handler, final HighlightAnnotation highlight, final PageLayout pageLayout) {
        this.handler = handler;
        this.highlight = highlight;
        this.pageLayout = pageLayout;
    }

    @Override
    public final void call() {
        handler.setTextSelection(null);
        pageLayout.getPageView().onAnnotationUpdated(highlight);
    }
}
