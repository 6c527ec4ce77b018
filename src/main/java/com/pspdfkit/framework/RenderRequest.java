package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Represents single page/page region rendering request.
 */
public abstract class RenderRequest {

    /** Document to render from. */
    @NonNull public final AnnotationProvider document;

    /** Page index within target document to render. */
    @IntRange(from = 0) public final int pageIndex;

    /** Priority used to pick the rendering scheduler. */
    public final int priority;

    /** Bitmap passed by user to write into. */
    @Nullable public final Bitmap bitmap;

    /** Full page width/region width originating from user. */
    @IntRange(from = 0) public final int width;

    /** Full page height/region height originating from user. */
    @IntRange(from = 0) public final int height;

    /** Background color for rendering. */
    @ColorInt public final int backgroundColor;

    /** Whether annotations should be rendered. */
    public final boolean drawAnnotations;

    /** Whether form fields should be rendered. */
    public final boolean drawFormFields;

    /** Annotation ids passed on to the rendering config. */
    @Nullable public final ArrayList<Integer> annotationIds;

    /**
     * Values are stored as given. The size check happens later, in PageRenderer.ReusableBitmap.
     */
    RenderRequest(@NonNull AnnotationProvider document,
                  int pageIndex,
                  int priority,
                  @Nullable Bitmap bitmap,
                  int width,
                  int height,
                  @ColorInt int backgroundColor,
                  boolean drawAnnotations,
                  boolean drawFormFields,
                  @Nullable ArrayList<Integer> annotationIds) {

        this.document = document;
        this.pageIndex = pageIndex;
        this.priority = priority;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        this.drawAnnotations = drawAnnotations;
        this.drawFormFields = drawFormFields;
        this.annotationIds = annotationIds;
    }

    /**
     * The setters return the raw builder type, so subclasses cast the result back to their own
     * builder.
     */
    @SuppressWarnings("unchecked")
    public abstract static class RenderRequestBuilder<T extends RenderRequest> {

        /** Document to render from. */
        @NonNull public final AnnotationProvider document;

        /** Page index within target document to render. */
        @IntRange(from = 0) public final int pageIndex;

        /** Priority used for this request, 3 by default. */
        public int priority = 3;

        /** Bitmap used to render onto */
        @Nullable public Bitmap bitmap = null;

        /** Full page width/region width originating from user. */
        @IntRange(from = 0) public int width = 0;

        /** Full page height/region height originating from user. */
        @IntRange(from = 0) public int height = 0;

        /** Background color for rendering. Defaults to {@code Color#WHITE}. */
        @ColorInt public int backgroundColor = Color.WHITE;

        /** Whether annotations should be rendered. Defaults to {@code false}. */
        public boolean drawAnnotations = false;

        /** Whether form fields should be rendered. Defaults to {@code false}. */
        public boolean drawFormFields = false;

        /** Annotation ids passed on to the rendering config. */
        @Nullable public ArrayList<Integer> annotationIds = null;

        /**
         * The document and page index are fixed, and all other fields keep their defaults until
         * set.
         */
        public RenderRequestBuilder(@NonNull AnnotationProvider document, @IntRange(from = 0) int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        public RenderRequestBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public RenderRequestBuilder setBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public RenderRequestBuilder setWidth(@IntRange(from = 0) int width) {
            this.width = width;
            return this;
        }

        public RenderRequestBuilder setHeight(@IntRange(from = 0) int height) {
            this.height = height;
            return this;
        }

        public RenderRequestBuilder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public RenderRequestBuilder setDrawAnnotations(boolean drawAnnotations) {
            this.drawAnnotations = drawAnnotations;
            return this;
        }

        public RenderRequestBuilder setDrawFormFields(boolean drawFormFields) {
            this.drawFormFields = drawFormFields;
            return this;
        }

        public RenderRequestBuilder setAnnotationIds(@Nullable ArrayList<Integer> annotationsIds) {
            this.annotationIds = annotationsIds;
            return this;
        }
    }
}
