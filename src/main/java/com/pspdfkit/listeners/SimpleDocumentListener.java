/*
 * Implements DocumentListener with empty bodies and fixed return values, so a subclass overrides
 * only the events it handles.
 */
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.SaveOptions;

/**
 * A simple implementation of {@link DocumentListener}, providing default behavior for all methods.
 */
public class SimpleDocumentListener implements DocumentListener {

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull SaveOptions saveOptions) {
        // Answers true for every save request, whatever the document or options; override to
        // decide case by case.
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull Throwable exception) {
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor) {
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent motionEvent, @Nullable PointF positionInsideThePage, @Nullable AbstractAnnotation clickedAnnotation) {
        // Returns false for every page click, whatever the position or annotation.
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        // Returns false for every document click as well.
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
    }

}
