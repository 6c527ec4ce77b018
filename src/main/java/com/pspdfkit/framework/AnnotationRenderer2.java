/*
 * Wraps one native annotation draw in an RxJava Observable. Nothing runs until subscription. On
 * subscription, the annotation manager paints the annotation into the caller's bitmap on the
 * scheduler the document provides, and that same bitmap object is emitted.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Draws single annotations into bitmaps.
 */
public final class AnnotationRenderer2 {

    /**
     * Not instantiable; the class only holds a static method.
     */
    private AnnotationRenderer2() {
    }

    /**
     * Draws the annotation over the whole bitmap on the document's scheduler and emits the bitmap.
     */
    @NonNull
    public static Observable<Bitmap> renderAnnotation(@NonNull AnnotationProvider document,
                                                      @NonNull final NativeAnnotation annotation,
                                                      @NonNull final AnnotationManager annotationManager,
                                                      @NonNull final Bitmap bitmap) {
        // fromCallable defers the draw to subscription time, and an exception thrown by
        // drawAnnotation reaches the subscriber as onError.
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // The caller's bitmap is drawn into in place, not copied, so it should stay
                // unrecycled and unshared until the emission arrives.
                annotationManager.drawAnnotation(annotation, bitmap, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight());
                return bitmap;
            }
        }).subscribeOn(document.getScheduler(5));
    }
}
