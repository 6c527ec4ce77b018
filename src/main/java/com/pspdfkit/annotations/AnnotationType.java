package com.pspdfkit.annotations;

/**
 * The <code>AnnotationType</code> represents the possible types of PDF annotations.
 */
public enum AnnotationType {

    /**
     * No annotation type.
     */
    NONE,

    /**
     * Undefined annotation type.
     */
    UNDEFINED,

    /**
     * Link annotation.
     */
    LINK,

    /**
     * PDF page highlight annotation.
     */
    HIGHLIGHT,

    /**
     * PDF page strike out annotation.
     */
    STRIKEOUT,

    /**
     * PDF page underline annotation.
     */
    UNDERLINE,

    /**
     * PDF page squiggly annotation.
     */
    SQUIGGLY,

    /**
     * PDF page freetext annotation.
     */
    FREETEXT,

    /**
     * PDF page ink annotation.
     */
    INK,

    /**
     * PDF page square annotation.
     */
    SQUARE,

    /**
     * PDF page circle annotation.
     */
    CIRCLE,

    /**
     * PDF page line annotation.
     */
    LINE,

    /**
     * PDF page note annotation.
     */
    NOTE,

    /**
     * PDF page stamp annotation.
     */
    STAMP,

    /**
     * PDF page caret annotation.
     */
    CARET,

    /**
     * Rich media annotation.
     */
    RICHMEDIA,

    /**
     * Screen annotation.
     */
    SCREEN,

    /**
     * Widget annotation.
     */
    WIDGET,

    /**
     * File attachment annotation.
     */
    FILE,

    /**
     * Sound annotation.
     */
    SOUND,

    /**
     * Polygon annotation.
     */
    POLYGON,

    /**
     * Polyline annotation.
     */
    POLYLINE,

    /**
     * Popup annotation.
     */
    POPUP,

    /**
     * Watermark annotation.
     */
    WATERMARK,

    /**
     * Trap network annotation.
     */
    TRAPNET,

    /**
     * 3D annotation.
     */
    TYPE3D,

    /**
     * Redaction annotation.
     */
    REDACT,
}
