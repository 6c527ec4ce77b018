package com.pspdfkit.framework;

import com.pspdfkit.events.DocumentEvents;

import rx.functions.Action1;

/**
 * Action which clears the current annotation selection when an event is received.
 */
public final class ClearSelectionAction implements Action1<DocumentEvents.GenericEvent> {

    final AnnotationSelectionManager selectionManager;

    public ClearSelectionAction(AnnotationSelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    @Override
    public void call(DocumentEvents.GenericEvent event) {
        // The selection is always treated as invalidated and the deselect is not suppressed, so
        // listeners are notified of it.
        selectionManager.clearSelection(true, false);
    }
}
