package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/**
 * Carries out the actions of links: shows their page, opens their URI or plays their media.
 */
public interface ActionHandler {

    /**
     * This receives any subclass. getType tells which kind it is.
     */
    void executeAction(@NonNull AnnotationAction action);
}
