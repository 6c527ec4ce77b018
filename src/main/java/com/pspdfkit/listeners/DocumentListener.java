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
 * Receives the events of a document shown in a {@link com.pspdfkit.ui.PdfFragment}: loading,
 * saving, page changes, zooming and clicks.
 */
public interface DocumentListener {

    void onDocumentLoaded(@NonNull PdfDocument document);

    void onDocumentLoadFailed(@NonNull Throwable exception);

    /**
     * Called before the document is saved; returning false cancels the save.
     */
    boolean onDocumentSave(@NonNull PdfDocument document, @NonNull SaveOptions saveOptions);

    void onDocumentSaved(@NonNull PdfDocument document);

    void onDocumentSaveFailed(@NonNull Throwable exception);

    /**
     * Page indexes throughout this interface are never negative.
     */
    void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor);

    /**
     * Called for a click on a page; returning true marks the click as handled.
     */
    boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent event,
                        @Nullable PointF pagePosition, @Nullable AbstractAnnotation clickedAnnotation);

    /**
     * Called for a click outside of any page; returning true marks the click as handled.
     */
    boolean onDocumentClick();

    void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex);
}
