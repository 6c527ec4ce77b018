/*
 * Provides the deferred Observable that renders one page into a recycled bitmap of the requested
 * size. Rendering goes through the plain document renderer when no document editor is active, and
 * through the document editor renderer otherwise.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import rx.Observable;
import rx.functions.Func0;

final class ThumbnailRenderer implements Func0<Observable<Bitmap>>
{
    final int pageIndex;
    final ThumbnailGridAdapter adapter;
    final ThumbnailViewHolder holder;
    final int targetWidth;
    final int targetHeight;

    ThumbnailRenderer(final ThumbnailGridAdapter adapter, final ThumbnailViewHolder holder, final int targetWidth, final int targetHeight, final int pageIndex) {
        this.adapter = adapter;
        this.holder = holder;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.pageIndex = pageIndex;
    }

    /**
     * Executed on each subscription, so every call replaces the holder's bitmap.
     */
    private Observable<Bitmap> render() {
        // The holder's previous bitmap goes back to the shared document state before a new one is
        // taken for this page.
        FrameworkRegistry.getDocumentState().releaseBitmap(this.holder.thumbnail);
        // The new bitmap is requested at the target size, and its actual width and height set the
        // render size below.
        this.holder.thumbnail = FrameworkRegistry.getDocumentState().getBitmap(this.targetWidth, this.targetHeight);
        // Without an editor, a normal page request at priority 5 is built; the adapter's
        // renderAnnotations flag controls both form fields and annotations.
        if (this.adapter.editor == null) {
            return PageRenderer.renderPage(new PageRequest.PageRequestBuilder(this.adapter.document.getDocument(), this.pageIndex).withPriority(5).withBitmap(this.holder.thumbnail).withWidth(this.holder.thumbnail.getWidth()).withHeight(this.holder.thumbnail.getHeight())
                    .withBackgroundColor(this.adapter.backgroundColor).withDrawFormFields(this.adapter.renderAnnotations).withDrawAnnotations(this.adapter.renderAnnotations).build());
        }
        // With an editor, the request targets the editor's version of the page at high priority.
        final DocumentEditorRequest.DocumentEditorRequestBuilder builder = new DocumentEditorRequest.DocumentEditorRequestBuilder(this.adapter.document.getDocument(), this.pageIndex, this.adapter.editor).withHighPriority().withBitmap(this.holder.thumbnail)
                .withWidth(this.holder.thumbnail.getWidth()).withHeight(this.holder.thumbnail.getHeight()).withBackgroundColor(this.adapter.backgroundColor).withDrawFormFields(this.adapter.renderAnnotations)
                .withDrawAnnotations(this.adapter.renderAnnotations);
        // The builder's fields are passed one by one to the DocumentEditorRequest constructor,
        // including annotationIds, which is never set here.
        return PageRenderer.renderDocumentEditorPage(new DocumentEditorRequest(builder.document, builder.pageIndex, builder.priority, builder.bitmap, builder.width, builder.height, builder.backgroundColor, builder.drawAnnotations, builder.drawFormFields, builder.annotationIds, builder.editor));
    }

    @Override
    public final Observable<Bitmap> call() {
        return this.render();
    }
}
