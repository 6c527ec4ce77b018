package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.annotations.AbstractAnnotation;

/**
 * Base interface for annotation views.
 * Annotation views are the views that draw and handle interactions
 * with a single annotation on the document.
 */
public interface AnnotationView<T extends AbstractAnnotation> {

    /**
     * Callback for receiving notifications when your annotation view is ready to be displayed.
     */
    public interface OnReadyForDisplayCallback<T extends AbstractAnnotation> {

        /**
         * Notifies the receiver that the supplied AnnotationView instance is ready to be used
         * and displayed.
         *
         * @param annotationView The annotation view that is ready for display.
         */
        void onReadyForDisplay(@NonNull AnnotationView<T> annotationView);
    }

    /**
     * Sets the annotation that this view should visualize.
     *
     * @param annotation The annotation to visualize.
     */
    void setAnnotation(@NonNull T annotation);

    /**
     * Returns the annotation this view currently visualizes.
     *
     * @return The annotation this view represents.
     */
    T getAnnotation();

    /**
     * Returns the View that can be used to draw this annotation.
     *
     * @return The view used to draw this annotation.
     */
    View getView();

    /**
     * Prepares this annotation view for display on the screen.
     */
    void prepareForDisplay();

    /**
     * Tells the view to enable user interaction.
     *
     * @return True if the view supports text editing.
     */
    boolean startEditing();

    /**
     * Returns whether the annotation shown by this view can be edited.
     *
     * @return True if the annotation text can be edited.
     */
    boolean isTextEditable();

    /**
     * Tells the view to disable user interaction and any editing related actions.
     */
    void stopEditing();

    /**
     * Supplies a callback for being informed when the AnnotationView is ready for display to the user.
     *
     * @param callback The callback to receive notifications of view readiness.
     */
    void setOnReadyForDisplayCallback(@Nullable OnReadyForDisplayCallback<T> callback);

    /**
     * Sets the matrix that is used to transform the annotations coordinates to view coordinates.
     *
     * @param matrix The new matrix.
     */
    void setMatrix(@NonNull Matrix matrix);
}
