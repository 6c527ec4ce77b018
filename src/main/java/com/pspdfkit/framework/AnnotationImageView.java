/*
 * Shows an annotation as a bitmap that is rendered off the main thread at the view's current size.
 * setAnnotation and prepareForDisplay set needsRender; onLayout renders while it is set, and
 * onSizeChanged sets it again once a bitmap exists and the size has moved by more than 10 px since
 * the last render. Each render cancels the pending one, waits 50 ms on the computation scheduler,
 * and renders. On the main thread it then swaps in the new bitmap, gives the old one back to the
 * document state and calls the ready callback.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.pspdfkit.annotations.AbstractAnnotation;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class AnnotationImageView extends ImageView implements AnnotationView<AbstractAnnotation> {

    @Nullable
    AbstractAnnotation annotation;

    @Nullable
    Bitmap bitmap;

    private boolean needsRender;

    @Nullable
    OnReadyForDisplayCallback readyCallback;

    Subscription renderSubscription;

    private int lastWidth;

    private int lastHeight;

    public AnnotationImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(needsRender) {
            render();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, a change from 400 to 405 px wide keeps the old bitmap, which FIT_XY
        // stretches, while a change from 400 to 420 px schedules a render at the next layout.
        if(!needsRender && bitmap != null && (Math.abs(w-lastWidth) > 10 || Math.abs(h-lastHeight) > 10)) {
            needsRender = true;
        }
    }

    @Override
    public final boolean isTextEditable() {
        return true;
    }

    @Override
    public void setAnnotation(@NonNull final AbstractAnnotation annotation) {
        // Setting an equal annotation again keeps the current layout and bitmap and starts no
        // render.
        if(this.annotation == null || !this.annotation.equals(annotation)) {
            this.annotation = annotation;
            this.setLayoutParams(new ZoomablePageLayout.PageLayoutParams(this.annotation.getBoundingBox(), ZoomablePageLayout.PageLayoutParams.LayoutMode.SCREEN));
            needsRender = true;
        }
    }

    @Override
    @Nullable
    public AbstractAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void prepareForDisplay() {
        needsRender = true;
        render();
    }

    @Override
    public final void stopEditing() {
    }

    @Override
    public final boolean startEditing() {
        return false;
    }

    @Override
    public final void setMatrix(@NonNull Matrix matrix) {
    }

    @Override
    public void setOnReadyForDisplayCallback(@Nullable OnReadyForDisplayCallback callback) {
        readyCallback = callback;
        // With no render pending or running, the current bitmap is already final, so the callback
        // fires at once; otherwise it fires when the running render delivers its bitmap.
        if (callback != null && !needsRender && (renderSubscription == null || renderSubscription.isUnsubscribed())) {
            callback.onReadyForDisplay(this);
        }
    }

    private void render() {
        lastWidth = getWidth();
        lastHeight = getHeight();
        // Each side is capped at 2048 px: a 3000x1000 view renders 2048x1000, and FIT_XY stretches
        // the result.
        final int renderWidth = Math.min(2048, lastWidth);
        final int renderHeight = Math.min(2048, lastHeight);
        // This returns with needsRender still set, so a later layout retries once the view has a
        // size and the annotation has an object id.
        if (renderWidth == 0 || renderHeight == 0 || annotation == null || annotation.getObjectId() == Integer.MIN_VALUE) {
            return;
        }
        needsRender = false;
        // Cancelling the earlier render keeps its older result from replacing the bitmap of this
        // one.
        if(renderSubscription != null && !renderSubscription.isUnsubscribed()) {
            renderSubscription.unsubscribe();
        }
        FrameworkRegistry.getCache();
        // Because of defer, the target bitmap is fetched and the annotation field is read only
        // when the delayed subscription starts. A render cancelled within the 50 ms never requests
        // a bitmap.
        renderSubscription = Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                return annotation.renderToBitmapAsync(FrameworkRegistry.getDocumentState().getBitmap(renderWidth, renderHeight));
            }
        })
                .delaySubscription(50, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap newBitmap) {
                        // The previous bitmap goes back to the document state before it is
                        // replaced; on the first render it is null.
                        FrameworkRegistry.getDocumentState().releaseBitmap(bitmap);
                        bitmap = newBitmap;
                        setImageBitmap(bitmap);
                        // Clearing the subscription lets setOnReadyForDisplayCallback treat the
                        // view as ready.
                        renderSubscription = null;
                        if(readyCallback != null) {
                            readyCallback.onReadyForDisplay(AnnotationImageView.this);
                        }
                        // If the bitmap does not match the desired bitmap size, render it again.
                        if (renderWidth != newBitmap.getWidth() || renderHeight != newBitmap.getHeight()) {
                            prepareForDisplay();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // needsRender is already false at this point, so a failed render is not
                        // retried until something sets that flag again.
                        PdfLog.log(2, "View", throwable, "Could not render annotation: " + annotation, new Object[0]);
                    }
                });
    }
}
