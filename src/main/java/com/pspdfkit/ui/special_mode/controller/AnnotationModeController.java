package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.ui.special_mode.manager.ModeChangeListenerRegistry;

import java.util.Set;

/**
 * Controls the document editor mode: the pages selected in the thumbnail grid and the edits made
 * to them, which are saved into the document or exported.
 */
public interface AnnotationModeController {

    /**
     * Registry of the listeners told about changes of this mode.
     */
    @NonNull
    ModeChangeListenerRegistry getListenerRegistry();

    /** The indexes of the selected pages. */
    @NonNull
    Set<Integer> getSelectedPages();

    /**
     * The page actions below work on the pages in getSelectedPages().
     */
    void removeSelectedPages();

    void rotateSelectedPages();

    void duplicateSelectedPages();

    void exportSelectedPages();

    /**
     * Whether exportSelectedPages() may be offered.
     */
    boolean isExportEnabled();

    /**
     * Use canUndo and canRedo to decide whether undo and redo can be offered.
     */
    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();

    /** Saves the edits; the view the user pressed anchors any question asked about saving. */
    void saveDocument(@NonNull View anchorView);

    /**
     * Whether a save started by saveDocument is under way.
     */
    boolean isSaving();

    /** Leaves the edits and the mode. */
    void refresh();
}
