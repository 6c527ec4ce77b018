package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/**
 * An action that a link annotation or an outline element runs.
 */
public abstract class AnnotationAction {

    /**
     * Each shown subclass returns one fixed type, so the type can be used to choose the cast.
     */
    @NonNull
    public abstract ActionType getType();
}
