package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.MatrixUtils;

/**
 * A rect on a page in PDF coordinates together with the same rect on screen. The screen rect is
 * derived from the page rect with {@link #updateScreenRect(Matrix)}, and the page rect from the
 * screen rect with {@link #updatePageRect(Matrix)}. Rects sort top to bottom, then left to right,
 * by their screen position.
 */
public class PageRect implements Comparable<PageRect> {

    @NonNull private final RectF pageRect = new RectF();
    @NonNull private final RectF screenRect = new RectF();

    public PageRect() {
    }

    /**
     * Copies the values, so later changes to the caller's rect do not reach this one. The screen
     * rect stays empty until updateScreenRect.
     */
    public PageRect(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    @NonNull
    public RectF getPageRect() {
        // Returns the live rect: changes made through it change this PageRect, and the screen rect
        // is not remapped.
        return pageRect;
    }

    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }

    public void set(float left, float top, float right, float bottom) {
        // Only the page rect changes; the screen rect keeps its old value until updateScreenRect
        // runs.
        pageRect.set(left, top, right, bottom);
    }

    /** Maps the page rect to the screen with the given PDF-to-view matrix. */
    public void updateScreenRect(@NonNull Matrix pdfToViewMatrix) {
        MatrixUtils.transformRectTo(pageRect, screenRect, pdfToViewMatrix);
    }

    /** Maps the screen rect back to the page with the given PDF-to-view matrix. */
    public void updatePageRect(@NonNull Matrix pdfToViewMatrix) {
        MatrixUtils.inverseTransformRectTo(screenRect, pageRect, pdfToViewMatrix);
    }

    /**
     * In page units, not screen pixels.
     */
    public float width() {
        return pageRect.width();
    }

    public float height() {
        return pageRect.height();
    }

    @Override
    public int compareTo(@NonNull PageRect other) {
        // Uses the screen rects, so updateScreenRect must run before sorting. Two rects with the
        // same screen top-left compare as 0 even when their sizes differ.
        int byTop = Float.compare(screenRect.top, other.screenRect.top);
        return byTop != 0 ? byTop : Float.compare(screenRect.left, other.screenRect.left);
    }

    @Override
    public String toString() {
        return "PageRect{page=" + pageRect + ", screen=" + screenRect + "}";
    }
}
