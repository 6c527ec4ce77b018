/*
 * Turns render requests into cold RxJava Observables, each emitting one rendered Bitmap and then
 * completing. On subscription, all three entry points measure the queue wait and obtain a target
 * bitmap through ReusableBitmap, then lock it and build a NativePageRenderingConfig from the
 * request. They draw through the document's native page or the document editor, set the bitmap's
 * alpha flag and emit. Unsubscription is checked before and after drawing, and a bitmap taken from
 * the pool is handed back on either early exit.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;

import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.Subscriber;

/**
 * Implementation of page rendering that handles full page rendering and region rendering,
 * including cache.
 */
public final class PageRenderer {

    /**
     * Single-element list holding NOTE, passed as the annotation-type argument of every config
     * built here. It is a static, mutable ArrayList shared by all three render paths, so changing
     * it affects each of them.
     */
    @NonNull
    static final ArrayList<NativeAnnotationType> noteAnnotationTypes = new ArrayList<>(Collections.singletonList(NativeAnnotationType.NOTE));

    /**
     * Full-page render. When request.useCache is set, the native page renders through the
     * PageCache's native cache under a key built from documentId and pageIndex. Otherwise it draws
     * into the whole bitmap from 0, 0 at the bitmap's own width and height.
     */
    @NonNull
    public static Observable<Bitmap> renderPage(@NonNull final PageRequest request) {
        // Taken when the Observable is created, not when it runs, so the difference measured at
        // subscription covers the wait for the scheduler. For example, created at 1000 ms and run
        // at 1040 ms gives 40 ms.
        final long startTime = System.currentTimeMillis();
        final PageCache pageCache = FrameworkRegistry.getManager();
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public final void call(Subscriber<? super Bitmap> subscriber) {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                // Throws IllegalArgumentException before any drawing if the caller's bitmap does
                // not match width by height, or if no bitmap was given and either size is 0 or
                // less.
                ReusableBitmap reusableBitmap = new ReusableBitmap(request.bitmap, request.width, request.height);

                // Locks on the target bitmap itself, so two requests rendering into the same
                // caller-supplied bitmap draw one after the other.
                synchronized (reusableBitmap.getBitmap()) {
                    final Bitmap bitmap = reusableBitmap.getBitmap();
                    // Checked before the config is built, so a request cancelled while queued does
                    // no native work. recycle releases only a pooled bitmap and leaves a caller's
                    // bitmap untouched.
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }

                    // Only backgroundColor, annotationIds, drawFormFields, drawAnnotations and the
                    // transparency flag come from the request. The remaining arguments are the
                    // same constants in all three render paths.
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(
                            request.backgroundColor,
                            true,
                            request.annotationIds,
                            noteAnnotationTypes,
                            request.drawFormFields,
                            request.drawAnnotations,
                            false,
                            true,
                            (byte) 0,
                            true,
                            Color.alpha(request.backgroundColor) < 255,
                            false
                    );
                    final long renderingStartTime = System.currentTimeMillis();
                    if (request.useCache) {
                        AnnotationProvider currentDocument = request.document;
                        int pageIndex = request.pageIndex;
                        PageCache manager = pageCache;
                        NativePageRenderingConfig nativePageRenderingConfig = config;
                        NativePageHolder holder = currentDocument.getPage(pageIndex);
                        String pageKey = PageCache.getPageKey(currentDocument.documentId, pageIndex);
                        holder.nativePage.renderPageWithCache(bitmap, manager.nativeCache, pageKey, nativePageRenderingConfig);
                    } else {
                        AnnotationProvider currentDocument = request.document;
                        int pageIndex = request.pageIndex;
                        NativePageRenderingConfig nativePageRenderingConfig = config;
                        NativePageHolder holder = currentDocument.getPage(pageIndex);
                        holder.nativePage.renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), nativePageRenderingConfig);
                    }
                    // Marks the bitmap as having alpha only when the background is not fully
                    // opaque. Color.WHITE has alpha 255 and gives false, while 0x80FFFFFF has
                    // alpha 128 and gives true.
                    bitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 255);
                    // Rechecked after drawing so a request cancelled mid-render emits nothing; on
                    // this path a pooled bitmap goes back to the pool.
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                    new StringBuilder("renderFullPage() report: [queue_waiting_time = ").append(queueWaitingTime)
                            .append("ms, total_rendering_time = ").append(System.currentTimeMillis() - renderingStartTime)
                            .append("ms, priority = ").append(request);
                }
                // Emitted after the lock is released. A pooled bitmap is not released on this
                // path; it goes to the subscriber.
                subscriber.onNext(reusableBitmap.getBitmap());
                subscriber.onCompleted();
            }
        }).subscribeOn(request.document.getScheduler(request.priority));
    }

    /**
     * Same flow as renderPage, but without the cache branch and without a PageCache lookup. The
     * drawn area comes from the request's region fields instead of the bitmap size.
     */
    @NonNull
    public static Observable<Bitmap> renderPageRegion(@NonNull final PageRegionRequest request) {
        final long startTime = System.currentTimeMillis();
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public final void call(Subscriber<? super Bitmap> subscriber) {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                ReusableBitmap reusableBitmap = new ReusableBitmap(request.bitmap, request.width, request.height);

                synchronized (reusableBitmap.getBitmap()) {
                    final Bitmap bitmap = reusableBitmap.getBitmap();
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }

                    final NativePageRenderingConfig config = new NativePageRenderingConfig(
                            request.backgroundColor,
                            true,
                            request.annotationIds,
                            noteAnnotationTypes,
                            request.drawFormFields,
                            request.drawAnnotations,
                            false,
                            true,
                            (byte) 0,
                            true,
                            Color.alpha(request.backgroundColor) < 255,
                            false
                    );
                    final long renderingStartTime = System.currentTimeMillis();
                    AnnotationProvider currentDocument = request.document;
                    int pageIndex = request.pageIndex;
                    int startX = request.startX;
                    int startY = request.startY;
                    int width = request.regionWidth;
                    int height = request.regionHeight;
                    NativePageRenderingConfig nativePageRenderingConfig = config;
                    // The bitmap is width by height from the request, while the four region values
                    // take the places where renderPage passes 0, 0 and the bitmap size for a full
                    // page.
                    currentDocument.getPage(pageIndex).nativePage.renderPage(bitmap, startX, startY, width, height, nativePageRenderingConfig);
                    bitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 255);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                    new StringBuilder("renderPageRegion() report: [queue_waiting_time = ").append(queueWaitingTime)
                            .append("ms, total_rendering_time = ").append(System.currentTimeMillis() - renderingStartTime)
                            .append("ms, priority = ").append(request);
                }
                subscriber.onNext(reusableBitmap.getBitmap());
                subscriber.onCompleted();
            }
        }).subscribeOn(request.document.getScheduler(request.priority));
    }

    /**
     * Same flow again, but request.editor draws the page for pageIndex; request.document only
     * picks the scheduler here.
     */
    @NonNull
    public static Observable<Bitmap> renderDocumentEditorPage(@NonNull final DocumentEditorRequest request) {
        final long startTime = System.currentTimeMillis();
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public final void call(Subscriber<? super Bitmap> subscriber) {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                ReusableBitmap reusableBitmap = new ReusableBitmap(request.bitmap, request.width, request.height);

                synchronized (reusableBitmap.getBitmap()) {
                    final Bitmap bitmap = reusableBitmap.getBitmap();
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }

                    final NativePageRenderingConfig config = new NativePageRenderingConfig(
                            request.backgroundColor,
                            true,
                            request.annotationIds,
                            noteAnnotationTypes,
                            request.drawFormFields,
                            request.drawAnnotations,
                            false,
                            true,
                            (byte) 0,
                            true,
                            Color.alpha(request.backgroundColor) < 255,
                            false
                    );
                    final long renderingStartTime = System.currentTimeMillis();
                    DocumentEditorRequest currentRequest = request;
                    currentRequest.editor.render(currentRequest.pageIndex, reusableBitmap.getBitmap(), config);
                    bitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 255);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                    new StringBuilder("renderDocumentEditorPage() report: [queue_waiting_time = ").append(queueWaitingTime)
                            .append("ms, total_rendering_time = ").append(System.currentTimeMillis() - renderingStartTime)
                            .append("ms, priority = ").append(request);
                }
                subscriber.onNext(reusableBitmap.getBitmap());
                subscriber.onCompleted();
            }
        }).subscribeOn(request.document.getScheduler(request.priority));
    }

    /**
     * Pairs a target bitmap with a flag saying whether it came from the document state's pool.
     * recycle releases only bitmaps obtained that way.
     */
    static final class ReusableBitmap {
        final boolean ownsBitmap;

        @Nullable Bitmap bitmap;

        /**
         * A caller bitmap must match width and height exactly; for example, a 512 by 512 bitmap
         * with width 512 and height 256 is rejected. Without a caller bitmap, both sizes must be
         * positive so a pooled bitmap of that size can be requested.
         */
        private ReusableBitmap(@Nullable final Bitmap bitmap, int width, int height) {
            if (bitmap == null) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalArgumentException("Reusable bitmap is not provided and at least one of size parameters is less or equal to 0.");
                }
                this.bitmap = FrameworkRegistry.getDocumentState().getBitmap(width, height);
                ownsBitmap = true;
            } else {
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    throw new IllegalArgumentException("Reusable bitmap size doesn't conform to width and height parameters!");
                }
                ownsBitmap = false;
                this.bitmap = bitmap;
            }
        }

        /**
         * Throws once recycle has cleared an owned bitmap, so a released bitmap cannot be drawn
         * into or emitted.
         */
        @NonNull
        private Bitmap getBitmap() {
            if (bitmap == null) {
                throw new IllegalStateException("Attempted to use recycled bitmap.");
            }
            return bitmap;
        }

        /** Hands an internally obtained bitmap back and forgets it. */
        private void recycle() {
            // A caller-supplied bitmap is never released or cleared here. Nulling an owned one
            // makes any later getBitmap call throw.
            if (ownsBitmap) {
                FrameworkRegistry.getDocumentState().releaseBitmap(bitmap);
                bitmap = null;
            }
        }
    }
}
