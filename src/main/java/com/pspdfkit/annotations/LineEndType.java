package com.pspdfkit.annotations;

/**
 * Constants for the symbol drawn at each end of a line. LineAnnotation uses NONE when no ending is
 * stored.
 */
public enum LineEndType {
    /**
     * No line ending.
     */
    NONE,
    /**
     * Square filled with the annotation's interior color.
     */
    SQUARE,
    /**
     * Circle filled with the annotation's interior color.
     */
    CIRCLE,
    /**
     * Diamond shape filled with the annotation's interior color.
     */
    DIAMOND,
    /**
     * Two short lines meeting in an acute angle to form an open arrowhead.
     */
    OPEN_ARROW,
    /**
     * Two short lines meeting in an acute angle as in the open arrow style and connected by a third line to form a triangular closed arrowhead filled with the annotation's interior color.
     */
    CLOSED_ARROW,
    /**
     * Short line at the endpoint perpendicular to the line itself.
     */
    BUTT,
    /**
     * Two short lines in the reverse direction from {@link #OPEN_ARROW}.
     */
    REVERSE_OPEN_ARROW,
    /**
     * A triangular closed arrowhead in the reverse direction from {@link #CLOSED_ARROW}.
     */
    REVERSE_CLOSED_ARROW,
    /**
     * Short line at the endpoint at a 60-degree angle clockwise from the line.
     */
    SLASH,
}
