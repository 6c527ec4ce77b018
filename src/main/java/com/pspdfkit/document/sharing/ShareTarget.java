package com.pspdfkit.document.sharing;

/**
 * A Share Target.
 */
public enum ShareTarget {
    /**
     * Built by createFileIntent as ACTION_SEND.
     */
    SEND,
    /**
     * Built as ACTION_VIEW.
     */
    VIEW
}
