package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.TextSnippet;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.manager.TextSelectionListenerRegistry;

/**
 * Controls the text selection mode: the selected text and what can be done with it.
 */
public interface SelectionController {

    /**
     * Accepts null.
     */
    void setTextSelection(@Nullable TextSnippet textSelection);

    /**
     * Nullable: check before use.
     */
    @Nullable
    TextSnippet getTextSelection();

    /**
     * Registry of the listeners told about text selection.
     */
    @NonNull
    TextSelectionListenerRegistry getTextSelectionManager();

    /**
     * The two actions below act on the text in getTextSelection().
     */
    void highlightSelectedText();

    void searchSelectedText();

    /**
     * Whether highlightSelectedText may be offered.
     */
    boolean isTextHighlightingEnabled();

    boolean isTextSelectionActionEnabled();

    boolean canExtractText();

    boolean canExtractTextForAccessibility();

    @NonNull
    PdfFragment getFragment();

    /** Ends the text selection mode. */
    void exitMode();
}
