package com.pspdfkit.framework;

import com.pspdfkit.datastructures.TextSnippet;

import rx.functions.Action1;

/*package*/ final class TextSelectionModeController$2 implements Action1<Boolean> {
    /**
     * Result callback of createHighlight. True means a highlight was added.
     */
    final TextSelectionModeController controller;
    final TextSnippet snippet;
    
    /*package*/ TextSelectionModeController$2(final TextSelectionModeController controller, final TextSnippet snippet) {
        this.controller = controller;
        this.snippet = snippet;
    }
    
    @Override
    public final void call(final Boolean b) {
        if (b) {
            // The snippet can be null. The analytics event is skipped then, but the mode is still
            // exited.
            if (this.snippet != null) {
                FrameworkRegistry.getAnalyticsDispatcher().createEvent("perform_text_selection_action")
                        .addString("action", "highlight").addInt("page_index", this.snippet.pageIndex).send();
            }
            this.controller.exitMode();
        }
    }
}
