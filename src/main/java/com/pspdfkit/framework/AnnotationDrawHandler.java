/*
 * Collects freehand strokes from touch input on one page and renders them, caching finished
 * strokes in an off-screen bitmap. Touch events build the active drawable through startStroke and
 * endStroke. endStroke and visible-area changes call scheduleRender, which debounces a post of
 * invalidateRunnable. That runnable draws every stroke not in the DRAWING state into BitmapCache
 * on a computation thread, then marks those strokes CACHED on the main thread. draw() then blits
 * the bitmap and paints only uncached strokes over it. attach must run before any touch or draw
 * call, because it fills pageLayout, viewHolder, the page matrix and the visible rect that
 * everything else reads.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Subclasses supply the paint, the drawable factory and a setup hook; the paint is created once in
 * the constructor and the cache gets its own copy of it.
 */
public abstract class AnnotationDrawHandler<T extends StrokeDrawable> implements SpecialModeHandler {
    /**
     * Refreshed from the page state in attach, onMatrixChanged and draw, and passed to drawables
     * as their scale.
     */
    protected float zoomScale;
    protected PdfDocument document;
    protected @IntRange(from = 0) int pageIndex;
    PageLayout pageLayout;
    ModeContainerView viewHolder;
    final BitmapCache<T> bitmapCache;

    @NonNull protected final AnnotationCreationModeController modeController;

    /**
     * PDF-to-view transform, updated in place; a render copies it into the cache matrix so
     * background drawing works on a snapshot.
     */
    @NonNull protected final Matrix pageMatrix = new Matrix();

    /**
     * The page layout's local visible area in view pixels; its size sets the cache bitmap size,
     * and equality with bitmapCache.bounds decides whether the cache can be used.
     */
    @NonNull private final Rect visibleRect = new Rect();
    @NonNull private final Paint paint;

    /**
     * Non-null while a cache render runs; cleared when it completes and unsubscribed by
     * cancelRendering.
     */
    Subscription renderSubscription;

    /**
     * All strokes on this page in creation order, including the active one; the background render
     * only reads a copy of it.
     */
    @NonNull protected final List<T> drawables = new ArrayList<>();

    private @Nullable T activeDrawable;
    /**
     * Last accepted touch point, used by the 4 px movement threshold in onTouchEvent.
     */
    private float lastX;
    private float lastY;
    /**
     * Half the line width in view pixels, used as the margin when clamping points so the stroke
     * stays inside the page.
     */
    private float strokeRadius;
    /**
     * Set when a move leaves the page: that move still adds an edge point and ends the stroke,
     * later outside moves are ignored, and re-entering starts a new stroke.
     */
    private boolean moved = false;

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancel any ongoing render.
            cancelRendering();
            // Render all non-drawing annotations into our bitmap cache.
            final BitmapCache<T> cache = bitmapCache;
            final float scale = zoomScale;
            final List<T> drawables = AnnotationDrawHandler.this.drawables;
            // Copied so later changes to visibleRect cannot alter the bitmap size or the bounds
            // recorded for this render.
            final Rect rect = new Rect(visibleRect);
            final Completable completable;
            // With no strokes there is no bitmap work: bounds simply adopt the visible rect and
            // the render completes at once.
            if (drawables.size() != 0) {
                cache.ready = false;
                // The snapshot lets touch events keep adding to drawables during the background
                // draw, and cached records which strokes actually went into the bitmap.
                final List<T> list = new ArrayList<>(drawables);
                final List<T> cached = new ArrayList<>();
                cache.matrix.set(pageMatrix);
                Observable<Bitmap> observable = Observable.just(cache.bitmap);
                FrameworkRegistry.getCache();
                completable = observable
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<Bitmap, Bitmap>() {
                            @Override
                            public Bitmap call(Bitmap bitmap) {
                                // Locks the same monitor as BitmapCache.release, so the bitmap
                                // cannot be recycled while it is being drawn into.
                                synchronized (cache) {
                                    // An existing bitmap of exactly the visible size is cleared
                                    // and reused; otherwise it is recycled and a new one is
                                    // allocated, e.g. a 1080x1500 visible rect gives a 1080x1500
                                    // ARGB_8888 bitmap.
                                    if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() == rect.width() && bitmap.getHeight() == rect.height()) {
                                        cache.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                    } else {
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                        bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                                        cache.canvas.setBitmap(bitmap);
                                    }
                                    cache.canvas.save();
                                    // Shifts view coordinates so the visible rect's top-left lands
                                    // on the bitmap origin.
                                    cache.canvas.translate(-rect.left, -rect.top);
                                    for (T drawable : list) {
                                        // A stroke still being drawn is left out; draw() paints it
                                        // live on top of the bitmap.
                                        if (drawable.state != StrokeDrawable.StateFlags.DRAWING) {
                                            drawable.draw(cache.canvas, cache.cachePaint, cache.matrix, scale);
                                            cached.add(drawable);
                                        }
                                    }
                                    cache.canvas.restore();
                                    return bitmap;
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Bitmap>() {
                            @Override
                            public void call(Bitmap bitmap) {
                                // State flips happen on the main thread, where draw() reads them.
                                for (T drawable : cached) {
                                    drawable.state = StrokeDrawable.StateFlags.CACHED;
                                }
                                cache.bitmap = bitmap;
                                cache.bounds = rect;
                                cache.ready = true;
                            }
                        }).doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                cache.bounds = rect;
                            }
                        }).doOnUnsubscribe(new Action0() {
                            @Override
                            public void call() {
                                // Any stroke from the snapshot that did not reach CACHED, for
                                // example after a cancelled render, becomes FINISHED so the next
                                // render picks it up.
                                for (T drawable : list) {
                                    if (drawable.state != StrokeDrawable.StateFlags.CACHED) {
                                        drawable.state = StrokeDrawable.StateFlags.FINISHED;
                                    }
                                }
                            }
                        }).toCompletable();
            } else {
                cache.bounds = visibleRect;
                completable = Completable.complete();
            }
            // On completion the subscription is dropped and the container is asked to refresh so
            // the new bitmap is shown.
            renderSubscription = completable.subscribe(new Action0() {
                @Override
                public void call() {
                    renderSubscription = null;
                    viewHolder.updateHandlers();
                }
            });
        }
    };

    /**
     * Called from the base constructor, before subclass fields are initialized, so implementations
     * must not rely on them.
     */
    @NonNull protected abstract Paint createPaint();
    @NonNull protected abstract T createDrawable();
    protected abstract void setup();

    public AnnotationDrawHandler(@NonNull AnnotationCreationModeController modeController) {
        this.modeController = modeController;
        paint = createPaint();
        bitmapCache = new BitmapCache<>(paint);
    }

    @Override
    public final void attach(@NonNull ModeContainerView modeContainerView, @NonNull EventBus eventBus) {
        viewHolder = modeContainerView;
        pageLayout = modeContainerView.getParentView();
        pageIndex = pageLayout.getState().pageIndex;
        document = pageLayout.getState().document;

        // Both fill the existing objects in place rather than replacing them.
        pageLayout.getPdfToViewTransformation(pageMatrix);
        pageLayout.getLocalVisibleRect(visibleRect);
        zoomScale = pageLayout.getState().zoomScale;

        modeController.addCreator(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Every event is consumed: the method always returns true.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                startStroke(event.getX(), event.getY());
                viewHolder.updateHandlers();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                // A break out of this labeled block skips point handling but still refreshes the
                // handlers below.
                move:
                {
                    // The first point outside the page width or height sets moved and falls
                    // through, so a clamped edge point is added and the stroke ends.
                    if (!MathUtils.isInRange(x, pageLayout.getWidth()) || !MathUtils.isInRange(y, pageLayout.getHeight())) {
                        if (!moved) {
                            moved = true;
                        } else {
                            break move;
                        }
                    } else if (moved) {
                        // Coming back inside after leaving begins a fresh stroke at this point.
                        startStroke(x, y);
                        break move;
                    }
                    // Keeps the stroke centre at least strokeRadius from each edge, e.g. width
                    // 1000 and radius 5 limit x to 5..995.
                    x = MathUtils.clamp(x, strokeRadius, pageLayout.getWidth() - strokeRadius);
                    y = MathUtils.clamp(y, strokeRadius, pageLayout.getHeight() - strokeRadius);

                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    // Points within 4 px of the last accepted point on both axes are dropped, e.g.
                    // from (100,100) the point (103,102) is skipped and (105,100) is added; an
                    // edge point after leaving the page is always added.
                    if (moved || dx > 4.0f || dy > 4.0f) {
                        if (activeDrawable != null) {
                            activeDrawable.addPoint(new PointF(x, y), zoomScale);
                        }
                        lastX = x;
                        lastY = y;
                        if (moved) {
                            endStroke();
                        }
                    }
                }
                viewHolder.updateHandlers();
                break;
            }
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the active stroke entirely instead of finishing it.
                if (activeDrawable != null) {
                    drawables.remove(activeDrawable);
                    activeDrawable = null;
                }
                break;
        }
        return true;
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
        pageLayout.getLocalVisibleRect(visibleRect);
        zoomScale = pageLayout.getState().zoomScale;
        // A re-render is scheduled only when the visible area changed, not for every matrix
        // change.
        if (!pageMatrix.equals(matrix)) {
            pageMatrix.set(matrix);
        }
        if (!bitmapCache.bounds.equals(visibleRect)) {
            scheduleRender();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        pageLayout.getLocalVisibleRect(visibleRect);
        zoomScale = pageLayout.getState().zoomScale;
        // The cached bitmap is used only if it is ready and was rendered for exactly the current
        // visible rect.
        if (bitmapCache.ready && bitmapCache.bitmap != null && bitmapCache.bounds.equals(visibleRect)) {
            canvas.save();
            canvas.translate(visibleRect.left, visibleRect.top);
            canvas.drawBitmap(bitmapCache.bitmap, 0, 0, null);
            canvas.restore();
            // Only draw the drawables that are not in the cached bitmap yet.
            for (T drawable : drawables) {
                if (drawable.state != StrokeDrawable.StateFlags.CACHED) {
                    drawable.draw(canvas, paint, pageMatrix, zoomScale);
                }
            }
        } else {
            // Without a usable cache, every stroke is drawn directly through drawInverse, clipped
            // to the visible rect and scaled by zoomScale.
            canvas.save();
            canvas.clipRect(visibleRect, Region.Op.INTERSECT);
            canvas.scale(zoomScale, zoomScale);
            for (T drawable : drawables) {
                drawable.drawInverse(canvas, paint, pageMatrix, zoomScale);
            }
            canvas.restore();
        }
    }

    @Override
    public final boolean isInProgress() {
        cancelRendering();
        setup();

        viewHolder.setPageModeHandlerViewHolder(this);
        pageLayout.getPageView().addListener(new PageView.PageStateListener() {
            @Override
            public void onStateChanged(@NonNull PageView parentView, @NonNull int pageIndex) {
                // Once the page state changes, the page is re-rendered, the container drops this
                // handler and the cache bitmap is freed.
                pageLayout.updateRendering(false);
                viewHolder.viewHolderModeHandler = null;
                bitmapCache.release();
            }
        });

        return false;
    }

    @Override
    public final boolean activate() {
        isInProgress();
        modeController.removeCreator(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        // Stops any render, runs the subclass setup, detaches from the container, ends this
        // creator and frees the cache bitmap.
        cancelRendering();
        setup();
        viewHolder.viewHolderModeHandler = null;
        modeController.endCreator(this);
        bitmapCache.release();
        return false;
    }

    @UiThread
    private void startStroke(float x, float y) {
        moved = false;
        lastX = x;
        lastY = y;
        // The line width in PDF units is mapped through the page matrix and halved; e.g. 20 view
        // pixels give a radius of 10.
        strokeRadius = MatrixUtils.transformLength(modeController.getLineWidth(), pageMatrix) / 2.0f;
        activeDrawable = createDrawable();
        activeDrawable.addPoint(new PointF(x, y), zoomScale);
        drawables.add(activeDrawable);
    }

    protected final void createAnnotations(@NonNull List<? extends AbstractAnnotation> annotations) {
        for (AbstractAnnotation note : annotations) {
            // Save the new annotation
            document.getDocument().annotationManager.addAnnotation(note);
            note.refresh();

            AnnotationUtils.removeAnnotationAndNotify(document.getDocument(), modeController.getListener(), note);
            FrameworkRegistry.getAnalyticsDispatcher().event("create_annotation").addAnnotationData(note).send();
        }
    }

    @UiThread
    private void endStroke() {
        if (activeDrawable != null) {
            // FINISHED strokes are drawn into the bitmap by the next render; a render is scheduled
            // even when no stroke is active.
            activeDrawable.state = StrokeDrawable.StateFlags.FINISHED;
        }
        scheduleRender();
    }

    private void cancelRendering() {
        // Cleared first so draw() stops using the bitmap immediately, even before the running
        // render is unsubscribed.
        bitmapCache.ready = false;
        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
        }
    }

    private void scheduleRender() {
        // Removing before posting debounces: a burst of calls within 100 ms yields a single
        // render.
        pageLayout.removeCallbacks(invalidateRunnable);
        pageLayout.postDelayed(invalidateRunnable, 100);
    }

    /**
     * Holds the off-screen bitmap with its canvas, the visible bounds it was rendered for and a
     * snapshot of the page matrix; ready turns true only after a render delivers on the main
     * thread.
     */
    static final class BitmapCache<T extends StrokeDrawable> implements PageElement {
        public boolean ready = false;
        @Nullable Bitmap bitmap = null;
        @NonNull final Canvas canvas;
        @NonNull Rect bounds = new Rect();
        @NonNull final Matrix matrix = new Matrix();
        @NonNull final Paint cachePaint;

        public BitmapCache(Paint paint) {
            canvas = new Canvas();
            // A separate Paint copy, so background drawing does not share the Paint object used on
            // the main thread.
            cachePaint = new Paint(paint);
        }

        @Override
        public final void release() {
            // Synchronized with the render block, so a bitmap is never recycled mid-draw.
            synchronized (this) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
    }

}
