/*
 * Describes a render of part of a page: the shared RenderRequest fields plus a start offset and a
 * region size, built through PageRegionRequestBuilder. PageRenderer.renderPageRegion fills a
 * bitmap of width by height. It passes startX, startY, regionWidth and regionHeight to the native
 * renderPage call in the positions where a full-page render passes 0, 0 and the bitmap's own size.
 * Unlike the shared fields, the region fields are plain public ints on the builder, set by direct
 * assignment and defaulting to 0.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Represents partial page rendering request for a region of a page.
 * Otherwise same fields as regular page rendering.
 */
public final class PageRegionRequest extends RenderRequest {

    /** X offset to render region from. */
    @IntRange(from = 0) public final int startX;

    /** Y offset to render region from. */
    @IntRange(from = 0) public final int startY;

    /** Region width to render. */
    @IntRange(from = 0) public final int regionWidth;

    /** Region height to render. */
    @IntRange(from = 0) public final int regionHeight;

    /**
     * Package-private and the class is final, so outside this package instances come only from
     * PageRegionRequestBuilder.build. Nothing here checks ranges, so the IntRange bounds on the
     * fields are annotations only and negative values pass through unchanged.
     */
    PageRegionRequest(@NonNull AnnotationProvider document,
                      int pageIndex,
                      int priority,
                      @Nullable Bitmap bitmap,
                      int width,
                      int height,
                      @ColorInt int backgroundColor,
                      boolean drawAnnotations,
                      boolean drawFormFields,
                      @Nullable ArrayList<Integer> annotationIds,
                      int startX,
                      int startY,
                      int regionWidth,
                      int regionHeight) {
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
        this.startX = startX;
        this.startY = startY;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }

    /**
     * The four region fields have no with* setters and are assigned directly; any left unset stay
     * 0, and build passes that 0 straight into the request.
     */
    public static final class PageRegionRequestBuilder extends RenderRequestBuilder<PageRegionRequest> {

        /** X offset to render region from. */
        @IntRange(from = 0) public int startX;

        /** Y offset to render region from. */
        @IntRange(from = 0) public int startY;

        /** Region width to render. */
        @IntRange(from = 0) public int regionWidth;

        /** Region height to render. */
        @IntRange(from = 0) public int regionHeight;

        public PageRegionRequestBuilder(@NonNull AnnotationProvider document, @IntRange(from = 0) int pageIndex) {
            super(document, pageIndex);
        }

        /**
         * Unlike the document editor builder, any priority can be set here. Each with* call
         * delegates to the base setter and casts back, which holds because the base returns this.
         */
        public final PageRegionRequestBuilder withPriority(int priority) {
            return (PageRegionRequestBuilder) super.setPriority(priority);
        }

        public final PageRegionRequestBuilder withBitmap(@Nullable Bitmap bitmap) {
            return (PageRegionRequestBuilder) super.setBitmap(bitmap);
        }

        public final PageRegionRequestBuilder withWidth(@IntRange(from = 0) int width) {
            return (PageRegionRequestBuilder) super.setWidth(width);
        }

        public final PageRegionRequestBuilder withHeight(@IntRange(from = 0) int height) {
            return (PageRegionRequestBuilder) super.setHeight(height);
        }

        public final PageRegionRequestBuilder withBackgroundColor(@ColorInt int backgroundColor) {
            return (PageRegionRequestBuilder) super.setBackgroundColor(backgroundColor);
        }

        public final PageRegionRequestBuilder withDrawAnnotations(boolean drawAnnotations) {
            return (PageRegionRequestBuilder) super.setDrawAnnotations(drawAnnotations);
        }

        public final PageRegionRequestBuilder withDrawFormFields(boolean drawFormFields) {
            return (PageRegionRequestBuilder) super.setDrawFormFields(drawFormFields);
        }

        public final PageRegionRequestBuilder withAnnotationIds(@Nullable ArrayList<Integer> annotationIds) {
            return (PageRegionRequestBuilder) super.setAnnotationIds(annotationIds);
        }

        /**
         * Copies the builder's current values into a new request, so later assignments to the
         * builder do not change requests already built. The annotationIds list is passed by
         * reference, not copied, so the builder and the request share it.
         */
        @NonNull
        public PageRegionRequest build() {
            return new PageRegionRequest(document, pageIndex, priority, bitmap, width, height, backgroundColor, drawAnnotations, drawFormFields, annotationIds, startX, startY, regionWidth, regionHeight);
        }
    }
}
