/*
 * Carries a page render request together with the NativeDocumentEditor that draws it, plus a
 * builder that fills the shared RenderRequest fields and then adds the editor.
 * PageRenderer.renderDocumentEditorPage renders such a request through the editor's render call
 * instead of the document's page. The document still supplies the scheduler chosen by priority.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeDocumentEditor;

import java.util.ArrayList;

/**
 * Request for rendering pages during document editing.
 */
public final class DocumentEditorRequest extends RenderRequest {

    /**
     * Source of the page pixels: renderDocumentEditorPage calls editor.render(pageIndex, bitmap,
     * config), so in that path the document field only selects the scheduler.
     */
    @NonNull public final NativeDocumentEditor editor;

    public DocumentEditorRequest(@NonNull AnnotationProvider document,
                          int pageIndex,
                          int priority,
                          @Nullable Bitmap bitmap,
                          int width,
                          int height,
                          @ColorInt int backgroundColor,
                          boolean drawAnnotations,
                          boolean drawFormFields,
                          @Nullable ArrayList<Integer> annotationIds,
                          @NonNull NativeDocumentEditor editor) {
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
        this.editor = editor;
    }

    /**
     * Each with* method delegates to the matching RenderRequestBuilder setter and casts the result
     * back to this type. The cast always holds because those setters return this, which is this
     * builder.
     */
    public static final class DocumentEditorRequestBuilder extends RenderRequestBuilder<DocumentEditorRequest> {

        @NonNull public final NativeDocumentEditor editor;

        public DocumentEditorRequestBuilder(@NonNull AnnotationProvider document,
                                            @IntRange(from = 0) int pageIndex,
                                            @NonNull NativeDocumentEditor editor) {
            super(document, pageIndex);
            this.editor = editor;
        }

        /**
         * Overwrites the default priority of 3 with 10; no method of this builder sets any other
         * priority value.
         */
        public final DocumentEditorRequestBuilder withHighPriority() {
            return (DocumentEditorRequestBuilder) super.setPriority(10);
        }

        public final DocumentEditorRequestBuilder withBitmap(@Nullable Bitmap bitmap) {
            return (DocumentEditorRequestBuilder) super.setBitmap(bitmap);
        }

        public final DocumentEditorRequestBuilder withWidth(@IntRange(from = 0) int width) {
            return (DocumentEditorRequestBuilder) super.setWidth(width);
        }

        public final DocumentEditorRequestBuilder withHeight(@IntRange(from = 0) int height) {
            return (DocumentEditorRequestBuilder) super.setHeight(height);
        }

        public final DocumentEditorRequestBuilder withBackgroundColor(@ColorInt int backgroundColor) {
            return (DocumentEditorRequestBuilder) super.setBackgroundColor(backgroundColor);
        }

        public final DocumentEditorRequestBuilder withDrawAnnotations(boolean drawAnnotations) {
            return (DocumentEditorRequestBuilder) super.setDrawAnnotations(drawAnnotations);
        }

        public final DocumentEditorRequestBuilder withDrawFormFields(boolean drawFormFields) {
            return (DocumentEditorRequestBuilder) super.setDrawFormFields(drawFormFields);
        }

        /**
         * Overrides the base setter only to narrow the return type so chaining keeps this builder;
         * the list is stored by reference in annotationIds.
         */
        @Override
        public final DocumentEditorRequestBuilder setAnnotationIds(@Nullable ArrayList annotationsIds) {
            return (DocumentEditorRequestBuilder) super.setAnnotationIds(annotationsIds);
        }
    }
}
