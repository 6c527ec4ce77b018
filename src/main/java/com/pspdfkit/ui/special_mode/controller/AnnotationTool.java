package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/**
 * The tools of annotation creation mode, each with the annotation type it creates. The ordinal is
 * stored in the preferences as the last used tool, so new tools go at the end.
 */
public enum AnnotationTool {
    /**
     * Declared first, so its ordinal is 0.
     */
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    NOTE(AnnotationType.NOTE),
    FREETEXT(AnnotationType.FREETEXT),
    INK(AnnotationType.INK),
    LINE(AnnotationType.LINE),
    /**
     * Declaration order fixes the ordinals stored as the last used tool; reordering changes what a
     * stored value means.
     */
    STAMP(AnnotationType.STAMP),
    /** A stamp of an image from the gallery. */
    IMAGE(AnnotationType.STAMP),
    /** A stamp of a photo taken with the camera. */
    CAMERA(AnnotationType.STAMP),
    /** An ink signature. */
    SIGNATURE(AnnotationType.INK);

    /**
     * Several tools share a type, so the type cannot be mapped back to a single tool.
     */
    @NonNull private final AnnotationType annotationType;

    AnnotationTool(@NonNull AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /** The type of the annotations the tool creates. */
    @NonNull
    public AnnotationType toAnnotationType() {
        return annotationType;
    }

    /** The same as {@link #toAnnotationType()}. */
    @NonNull
    public AnnotationType getAnnotationType() {
        return annotationType;
    }
}
