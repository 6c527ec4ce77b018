/*
 * Runs the text selection mode for a PdfFragment and answers its SelectionController calls. The
 * selection itself lives in currentSelectionHandler, which can be null; reads then return null and
 * writes are dropped. highlightSelectedText may first ask for an annotation creator, then adds a
 * highlight asynchronously and leaves the mode on success. searchSelectedText leaves the mode and
 * posts the selected text on the fragment's event bus. Permission checks read documentFeatures,
 * which starts empty.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.datastructures.TextSnippet;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.AnnotationCreatorDialog;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.SelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionListenerRegistry;

import java.util.EnumSet;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public final class TextSelectionModeController extends BaseModeController implements SelectionController {
    @NonNull
    private final PdfFragment uiHost;
    @NonNull
    public final SelectionModeListener selectionManager;
    @NonNull
    public final AnnotationProperties2 selectionStore;

    @Nullable
    public TextSelectionHandler currentSelectionHandler;

    /**
     * Starts empty, so canExtractText and canExtractTextForAccessibility return false until the
     * set is replaced with the document's permissions.
     */
    @NonNull
    public EnumSet<DocumentPermission> documentFeatures = EnumSet.noneOf(DocumentPermission.class);

    public TextSelectionModeController(@NonNull SelectionModeListener selectionManager,
                                       @NonNull PdfFragment fragment,
                                       @NonNull AnnotationProperties2 selectionStore) {
        // The fragment also serves as the ModeHost, so exitMode asks it to leave the active mode.
        super(fragment.getContext(), fragment);
        this.uiHost = fragment;
        this.selectionManager = selectionManager;
        this.selectionStore = selectionStore;
    }

    public final boolean isSelectionAllowed(@Nullable TextSnippet previous, @Nullable TextSnippet next) {
        // The listener decides whether the selection may change from previous to next; either may
        // be null.
        return selectionManager.shouldChangeSelectionRange(previous, next);
    }

    //region Implementation of SelectionController object

    @Override
    public void setTextSelection(@Nullable TextSnippet snippet) {
        if (currentSelectionHandler != null) {
            currentSelectionHandler.setTextSelection(snippet);
        }
    }

    @Nullable
    @Override
    public TextSnippet getTextSelection() {
        return currentSelectionHandler != null ? currentSelectionHandler.textSelection : null;
    }

    @NonNull
    @Override
    public TextSelectionListenerRegistry getTextSelectionManager() {
        return selectionManager;
    }

    @Override
    public void highlightSelectedText() {
        // Without an annotation creator the user is asked for one first; aborting the dialog
        // leaves the selection and the mode as they are.
        if (selectionStore.getAnnotationCreator() == null) {
            AnnotationCreatorDialog.show(uiHost.getFragmentManager(), null, new AnnotationCreatorDialog.OnAnnotationCreatorSetListener() {
                @Override
                public void onAnnotationCreatorSet(final String text) {
                    createHighlight();
                }

                @Override
                public void onAbort() {
                }
            });
            // Sent when the dialog is shown, whether or not the user then sets a creator.
            FrameworkRegistry.getAnalyticsDispatcher().createEvent("show_annotation_creator_dialog").send();
        } else {
            createHighlight();
        }
    }

    /**
     * Adds a highlight annotation for the current selection and leaves the mode once it was added.
     */
    private void createHighlight() {
        TextSelectionHandler handler;
        if ((handler = this.currentSelectionHandler) == null) {
            return;
        }
        // Taken before the async add, so the result action still sees the selection the highlight
        // was made from.
        final TextSnippet selectedText = handler.textSelection;
        Single<Boolean> result;
        // A null or zero-length selection produces false at once, so nothing is added and the mode
        // stays active.
        if (handler.textSelection != null && handler.textSelection.range.getLength() != 0) {
            PageLayout pageLayout = handler.pageLayout;
            PdfDocument document = pageLayout.getState().document;
            HighlightAnnotation highlight = new HighlightAnnotation(handler.textSelection.pageIndex, handler.textSelection.pageRects);
            // Default properties are applied first and the colour is set after, so the highlight's
            // colour comes from getDefaultColor for HIGHLIGHT.
            handler.controller.selectionStore.applyDefaultProperties(highlight);
            highlight.setColor(handler.controller.selectionStore.getDefaultColor(AnnotationType.HIGHLIGHT));
            // Observed on the main thread, so HighlightAddedAction runs there after the add
            // completes; an error becomes false instead of reaching the subscriber as a failure.
            result = document.getDocument().annotationManager.addAnnotationAsync(highlight)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new TextSelectionHandler.HighlightAddedAction(handler, highlight, pageLayout))
                    .toSingleDefault(true)
                    .onErrorReturn(new Func1<Throwable, Boolean>() {
                        @Override
                        public Boolean call(Throwable throwable) {
                            return false;
                        }
                    });
        } else {
            result = Single.just(false);
        }
        // The subscription is not kept; the result action alone decides whether the mode ends.
        result.subscribe(new HighlightResultAction(this, selectedText));
    }

    @Override
    public void searchSelectedText() {
        TextSnippet t = getTextSelection();
        if (t == null) {
            return;
        }

        String text = t.text;
        // Null or empty text does nothing; otherwise the mode ends before the search event is
        // posted.
        if (!TextUtils.isEmpty(text)) {
            exitMode();
            FrameworkRegistry.getAnalyticsDispatcher().createEvent("perform_text_selection_action")
                    .addString("action", "search").addInt("page_index", t.pageIndex).send();
            uiHost.getEventBus().post(new DocumentEvents.TextEvent(text));
        }
    }

    @Override
    public boolean isTextHighlightingEnabled() {
        return FrameworkRegistry.getSettings()
                .isAnnotationTypeEnabled(context, uiHost.getConfiguration(), AnnotationType.HIGHLIGHT);
    }

    @Override
    public boolean isTextSelectionActionEnabled() {
        return uiHost.getConfiguration().isSearchEnabled();
    }

    @Override
    public boolean canExtractText() {
        // Both extract checks read only documentFeatures, not the document itself.
        return documentFeatures.contains(DocumentPermission.EXTRACT);
    }

    @Override
    public boolean canExtractTextForAccessibility() {
        return documentFeatures.contains(DocumentPermission.EXTRACT_ACCESSIBILITY);
    }

    @NonNull
    @Override
    public PdfFragment getFragment() {
        return uiHost;
    }

    //endregion

    /*package*/ static final class HighlightResultAction implements Action1<Boolean> {
        final TextSelectionModeController controller;
        final TextSnippet snippet;

        /*package*/ HighlightResultAction(final TextSelectionModeController controller, final TextSnippet snippet) {
            this.controller = controller;
            this.snippet = snippet;
        }

        @Override
        public final void call(final Boolean b) {
            // Only a successful add sends the highlight event, if a snippet was captured, and
            // leaves the mode; false leaves everything as it is.
            if (b) {
                if (this.snippet != null) {
                    FrameworkRegistry.getAnalyticsDispatcher().createEvent("perform_text_selection_action")
                            .addString("action", "highlight").addInt("page_index", this.snippet.pageIndex).send();
                }
                this.controller.exitMode();
            }
        }
    }
}
