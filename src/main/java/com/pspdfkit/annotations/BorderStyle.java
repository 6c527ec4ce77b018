package com.pspdfkit.annotations;

/**
 * Constants describe how an annotation border is drawn. UNKNOWN covers any style with no constant
 * of its own.
 */
public enum BorderStyle {
    /**
     * No border is drawn.
     */
    NONE,
    /**
     * A solid line.
     */
    SOLID,
    /**
     * A dashed line.
     */
    DASHED,
    /**
     * A beveled border
     */
    BEVELED,
    /**
     * An inset border
     */
    INSET,
    /**
     * The face of an underline annotation is no longer drawn but there is a line drawn under the annotation.
     */
    UNDERLINE,
    /**
     * A border style that has no dedicated constant in this enum.
     */
    UNKNOWN
}
