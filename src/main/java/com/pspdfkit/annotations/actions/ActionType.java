package com.pspdfkit.annotations.actions;

/**
 * The kinds of PDF actions.
 */
public enum ActionType {
    /** Go to a page of the document. */
    GOTO,
    /** Open a URI. */
    URI,
    /** A named action such as "next page". */
    NAMED
}
