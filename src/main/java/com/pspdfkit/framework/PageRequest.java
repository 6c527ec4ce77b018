/*
 * Holds a single full-page render request and the builder that collects its settings. The builder
 * starts from the shared defaults, adds a useCache flag that is true unless changed, and build()
 * copies every current field into a new PageRequest. PageRenderer.renderPage later reads useCache
 * to choose between the cached render and a direct render of the whole bitmap.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Represents single page rendering request.
 */
public final class PageRequest extends RenderRequest {

    /** Whether to use cache */
    public final boolean useCache;

    /**
     * The constructor is package-private, so PageRequestBuilder.build() is the public way to make
     * a request.
     */
    PageRequest(@NonNull final AnnotationProvider document,
                final int pageIndex,
                final int priority,
                @Nullable final Bitmap bitmap,
                final int width,
                final int height,
                @ColorInt final int backgroundColor,
                final boolean drawAnnotations,
                final boolean drawFormFields,
                @Nullable final ArrayList<Integer> annotationIds,
                boolean useCache) {
        super(document,
                pageIndex,
                priority,
                bitmap,
                width,
                height,
                backgroundColor,
                drawAnnotations,
                drawFormFields,
                annotationIds);
        // When true, rendering goes through the page cache keyed by document and page only.
        this.useCache = useCache;
    }

    /**
     * The useCache field has no with-setter, so it is assigned directly before build(). With no
     * bitmap, width and height must both be set above zero, or the render fails with
     * IllegalArgumentException.
     */
    public static final class PageRequestBuilder extends RenderRequestBuilder<PageRequest> {

        /** Whether to use cache, `true` by default. */
        public boolean useCache = true;

        public PageRequestBuilder(@NonNull AnnotationProvider document, @IntRange(from = 0) int pageIndex) {
            super(document, pageIndex);
        }

        public final PageRequestBuilder withPriority(int priority) {
            // The parent setter returns the raw builder type, which is this same object, so the
            // cast only narrows it back for chaining.
            return (PageRequestBuilder) super.setPriority(priority);
        }

        public final PageRequestBuilder withBitmap(@Nullable Bitmap bitmap) {
            // A bitmap given here must match the width and height set on this builder, or the
            // render is rejected when it runs.
            return (PageRequestBuilder) super.setBitmap(bitmap);
        }

        public final PageRequestBuilder withWidth(@IntRange(from = 0) int width) {
            return (PageRequestBuilder) super.setWidth(width);
        }

        public final PageRequestBuilder withHeight(@IntRange(from = 0) int height) {
            return (PageRequestBuilder) super.setHeight(height);
        }

        public final PageRequestBuilder withBackgroundColor(@ColorInt int backgroundColor) {
            // A colour with alpha below 255, such as 0x00000000, leaves the output bitmap marked
            // as having alpha.
            return (PageRequestBuilder) super.setBackgroundColor(backgroundColor);
        }

        public final PageRequestBuilder withDrawAnnotations(boolean drawAnnotations) {
            return (PageRequestBuilder) super.setDrawAnnotations(drawAnnotations);
        }

        public final PageRequestBuilder withDrawFormFields(boolean drawFormFields) {
            return (PageRequestBuilder) super.setDrawFormFields(drawFormFields);
        }

        public final PageRequestBuilder withAnnotationIds(@Nullable ArrayList<Integer> annotationIds) {
            // Null is allowed and reaches the rendering config unchanged.
            return (PageRequestBuilder) super.setAnnotationIds(annotationIds);
        }

        /**
         * Each call builds a new request from the fields as they are at that moment, so the
         * builder can be changed and reused.
         */
        @NonNull
        public PageRequest build() {
            // All fields are passed through without validation, and invalid sizes fail only when
            // the render runs.
            return new PageRequest(document, pageIndex, priority, bitmap, width, height, backgroundColor, drawAnnotations, drawFormFields, annotationIds, useCache);
        }
    }
}
