package com.pspdfkit.ui.special_mode.controller;

/**
 * The part of a special mode that does the work on the page, as its controller sees it.
 */
public interface ModeController {

    /** Whether work (a stroke, a text being typed) is under way. */
    boolean isInProgress();

    /** Ends the work under way; with {@code commit} its result is kept. */
    void finish(boolean commit);
}
