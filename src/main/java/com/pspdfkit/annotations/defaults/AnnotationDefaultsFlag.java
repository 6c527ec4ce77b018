package com.pspdfkit.annotations.defaults;

/**
 * The properties of an annotation type that the user may change in the inspector.
 */
public enum AnnotationDefaultsFlag {
    /**
     * Each defaults class lists its flags in its constructor. A flag's choices come from the
     * matching interface, for example TEXT_SIZE from TextSizeDefaults.
     */
    COLOR,
    THICKNESS,
    TEXT_SIZE,
    BORDER_STYLE,
    LINE_ENDS
}
