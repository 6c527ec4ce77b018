package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.DrawableProvider;
import com.pspdfkit.ui.drawable.TransformableDrawable;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A {@link View} used to display the contents of a single document page. It draws the rendered
 * page bitmap, the rendered annotations, the annotation selection overlay and the drawables
 * supplied by drawable providers.<br><br>
 * This view is hosted by a {@link PageLayout}.
 */

@SuppressLint("ViewConstructor")
public final class PageView extends View implements PageElement,
        AnnotationListenerRegistry.AnnotationUpdatedListener {

    /**
     * Implementers of this interface are notified about state changes 
     * caused by page flags changes.
     */
    public interface PageStateListener {
        /**
         * Called when document page's state has changed.
         *
         * @param pageView The page view whose state changed.
         * @param flags    The flags of the state that changed. These match page flags that
         *                 allow us to identify the change accurately.
         */
        void onStateChanged(@NonNull PageView pageView, @NonNull int flags);
    }

    /**
     * Implementers of this interface are notified about touches on the page and its annotations.
     */
    public interface AnnotationTouchListener extends PageStateListener {

        /**
         * Called when an annotation is touched.
         *
         * @param annotation The annotation that was touched or null if no annotation was touched.
         * @param motionEvent The motion event that lead to the touch.
         * @param pagePosition The position in the page that was touched.
         * @return True if touch was handled.
         */
        boolean onAnnotationTouched(MotionEvent motionEvent, @Nullable PointF pagePosition, @Nullable AbstractAnnotation annotation);
    }

    /**
     * Bit values meant to be combined in the flags passed to notifyListeners and
     * PageStateListener.onStateChanged; VALUES lists every defined flag.
     */
    public static final class Flags {
        public static final int FLAG_ONE = 1, FLAG_TWO = 2;
        private static final int[] VALUES = new int[] {FLAG_ONE, FLAG_TWO};
    }

    /**
     * A simple class containing a part of page's state that can't be directly fetched by
     * the component.
     */
    public abstract static class PageComponent implements PageElement {
        public final PageView pageView;
        public int pageIndex;
        public int configMode;
        public boolean fullscreenEnabled;
        public boolean scrollingEnabled;
        public final PageLayout.PageState state;

        /**
         * Copies the view's settings once at construction. Later changes to the page view are not
         * seen here, while pageView and state stay shared references.
         */
        public PageComponent(PageView view, PageLayout.PageState state) {
            pageView = view;
            pageIndex = pageView.pageIndex;
            configMode = pageView.configMode;
            fullscreenEnabled = pageView.fullscreenEnabled;
            scrollingEnabled = pageView.scrollingEnabled;
            this.state = state;
        }
    }

    /**
     * The current state of the page (because one page can be visible in multiple views).
     */
    @NonNull
    public final PageLayout.PageState state;

    /**
     * The parent {@link PageLayout}.
     */
    @NonNull
    private final PageLayout parentView;

    /**
     * Listener of click events on this view.
     */
    @NonNull
    private final AnnotationTouchListener touchListener;

    /**
     * Page index in the document.
     */
    public final int pageIndex;

    /**
     * List of registered listeners.
     */
    @NonNull
    public final List<PageStateListener> listeners = new ArrayList<>();

    /**
     * Renders the page bitmap that is drawn as the page content.
     */
    public LowResSubview bitmapRenderer;

    /**
     * Renders the annotations of the page.
     */
    public AnnotationRenderer3 annotationRenderer;


    /**
     * Holds the drawables supplied by the drawable providers for this page.
     */
    public PageDrawablesHandler drawableHolder;

    /**
     * Draws the currently selected annotation and handles rendering/interaction with the
     * selection handles.
     */
    @VisibleForTesting
    public PageOverlayHandler annotationTouchHandler;

    /**
     * The gesture listener that passes gestures to the overlay handler and the tap listener.
     */
    @NonNull
    private final GestureListenerAdapter.ListGestureListenerAdapter gestureReceiver;

    /**
     * A flag that tells the tap event passer to ignore the next single tap. It is set when an
     * annotation touch was not handled.
     */
    private boolean ignoreNextTap = false;

    private final boolean fullscreenEnabled;
    private final int configMode;
    private final boolean scrollingEnabled;

    /**
     * Class constructor.
     *
     * @param view Page layout that created this view.
     */
    public PageView(@NonNull final PageLayout view,
                    @NonNull final AnnotationTouchListener touchListener,
                    @NonNull final PSPDFConfiguration configuration,
                    @NonNull EventBus eventBus) {
        super(view.getContext());
        // The page state comes from the parent layout, so this view and its components observe the
        // same state object. pageIndex is read from it just below.
        this.state = view.getState();
        parentView = view;
        pageIndex = state.pageIndex;
        this.touchListener = touchListener;
        // The touch listener is also a PageStateListener, so it receives every state change from
        // the moment the view exists.
        addListener(touchListener);

        // The three configuration values are captured once. PageComponent instances copy them from
        // here, so they must be set before any component is created.
        configMode = configuration.getBackgroundColor();
        fullscreenEnabled = configuration.isImmersive();
        scrollingEnabled = configuration.isKeepScreenOn();

        // Each renderer and handler receives this view and the shared state. These must be created
        // before the gesture adapter below, which reads annotationTouchHandler.gestureListener.
        bitmapRenderer = new LowResSubview(this, state);
        annotationRenderer = new AnnotationRenderer3(this, this.state);
        annotationTouchHandler = new PageOverlayHandler(this, configuration, this.state, eventBus, new AnnotationSelectionListener());
        drawableHolder = new PageDrawablesHandler(this, this.state);

        // List order matters. The overlay handler's listener comes before the tap listener so
        // selection handles and annotations see gestures before a plain page tap.
        gestureReceiver = new GestureListenerAdapter.ListGestureListenerAdapter(Arrays.asList(new GestureListener[] {annotationTouchHandler.gestureListener, new TapGestureListener()}));

        setFocusable(true);

        // The delegate adds the text of this page to accessibility events, so it takes the
        // document and page index directly.
        ViewCompat.setAccessibilityDelegate(this, new PageAccessibilityDelegate(this, state.document, pageIndex));
    }

    /**
     * Informs all the registered listeners of a state change.
     * @param flags The flags that have changed (from the {@link Flags} class).
     */
    public final void notifyListeners(@NonNull int flags) {
        // Iterates over a copy so a listener may add listeners while being notified. Holding the
        // lock also keeps addListener from another thread waiting until every listener has run.
        synchronized (listeners) {
            for (PageStateListener l : new ArrayList<>(listeners)) {
                l.onStateChanged(this, flags);
            }
        }
    }

    /**
     * Adds a new listener to the queue.
     * @param listener A listener to be added.
     */
    public final void addListener(@NonNull PageStateListener listener) {
        // Synchronised on the same list as notifyListeners, so adding never interleaves with a
        // notification.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rendering a page of zero width or height would yield nothing. When attached before
        // layout, no render is started here.
        if(getWidth() > 0 && getHeight() > 0) {
            // Start rendering the page.
            bitmapRenderer.requestRender();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the page bitmap, falling back to the placeholder bitmap. Nothing else is drawn without one.
        boolean pageDrawn;
        // The rendered bitmap is used only once the renderer flags it ready and it has a positive
        // height. Otherwise the lower-quality placeholder is drawn in its place.
        if (bitmapRenderer.renderPending.get() && bitmapRenderer.lowResBitmap != null && bitmapRenderer.lowResBitmap.getHeight() > 0) {
            // The bitmap is drawn into the page-size rectangle and then scaled by the current
            // zoom. For example, at zoom 2 a 600-pixel-wide page covers 1200 view pixels.
            float zoomScale = bitmapRenderer.pageView.getParentView().getState().zoomScale;
            canvas.save();
            canvas.scale(zoomScale, zoomScale);
            canvas.drawBitmap(bitmapRenderer.lowResBitmap, bitmapRenderer.targetRect, bitmapRenderer.state.pageSize.toRect(), bitmapRenderer.bitmapPaint);
            canvas.restore();
            pageDrawn = true;
        } else if (bitmapRenderer.previousBitmap != null) {
            float zoomScale = bitmapRenderer.pageView.getParentView().getState().zoomScale;
            canvas.save();
            canvas.scale(zoomScale, zoomScale);
            canvas.drawBitmap(bitmapRenderer.previousBitmap, bitmapRenderer.targetRect, bitmapRenderer.state.pageSize.toRect(), bitmapRenderer.bitmapPaint);
            canvas.restore();
            pageDrawn = true;
        } else {
            pageDrawn = false;
        }
        // Annotations, the selection overlay and drawables are never drawn over an empty page.
        if (!pageDrawn) {
            return;
        }

        // Draw the rendered annotations, scaled from the zoom they were rendered at to the current zoom.
        if (annotationRenderer.pageView.getLocalVisibleRect(annotationRenderer.visibleRect)) {
            // A zero rendered zoom is excluded because it is the divisor below.
            if (annotationRenderer.renderedBitmaps != null && !annotationRenderer.renderedBitmaps.isEmpty() && annotationRenderer.renderedZoom != 0.0F) {
                // Bitmaps rendered at one zoom are rescaled to the current one. If rendered at
                // zoom 2 and now at zoom 3, the scale is 1.5.
                float scale = annotationRenderer.state.zoomScale / annotationRenderer.renderedZoom;
                canvas.save();
                canvas.scale(scale, scale);
                for (AnnotationRenderer3.AnnotationBitmap annotationBitmap : annotationRenderer.renderedBitmaps) {
                    // Entries that are not ready yet are skipped, so a partly finished batch draws
                    // only its finished bitmaps.
                    if (annotationBitmap.isReady) {
                        canvas.drawBitmap(annotationBitmap.bitmap, annotationBitmap.bounds.left, annotationBitmap.bounds.top, annotationRenderer.paint);
                    }
                }
                canvas.restore();
            } else if (!annotationRenderer.fallbackBitmaps.isEmpty() && annotationRenderer.fallbackZoom != 0.0F) {
                float scale = annotationRenderer.state.zoomScale / annotationRenderer.fallbackZoom;
                canvas.save();
                canvas.scale(scale, scale);
                for (AnnotationRenderer3.AnnotationBitmap annotationBitmap : annotationRenderer.fallbackBitmaps) {
                    if (annotationBitmap.isReady) {
                        canvas.drawBitmap(annotationBitmap.bitmap, annotationBitmap.bounds.left, annotationBitmap.bounds.top, annotationRenderer.paint);
                    }
                }
                canvas.restore();
            }
        }

        // Draw the annotation selection overlay.
        annotationTouchHandler.draw(canvas);

        //draw the drawables
        ThreadUtils.assertMainThread("Page drawables touched from non-main thread.");
        // Drawables are drawn last, above the page, annotations and overlay, grouped by provider
        // in map order.
        for (List<? extends TransformableDrawable> drawables : drawableHolder.drawablesByProvider.values()) {
            for (TransformableDrawable drawable : drawables) {
                drawable.draw(canvas);
            }
        }
    }

    @NonNull
    public final GestureListener getGestureReceiver() {
        return gestureReceiver;
    }

    @Override
    public final void release() {
        // Releases every owned renderer and handler. The drawable holder is cleared rather than
        // released.
        bitmapRenderer.release();
        annotationRenderer.release();
        annotationTouchHandler.release();
        drawableHolder.clearDrawables();
    }

    public final void setPageMatrix(@NonNull Matrix matrix) {
        // Fills the caller's matrix with the PDF-to-view transformation of the parent layout.
        parentView.getPdfToViewTransformation(matrix);
    }

    /**
     * Gets the transformation from PDF coordinates to the coordinates of this page view.
     * @return The PDF to page view transformation matrix.
     */
    public final Matrix getPDFToPageViewTransformation() {
        // Passing null asks the parent layout to supply the matrix itself.
        return parentView.getPdfToViewTransformation(null);
    }


    public final PageLayout getParentView() {
        return parentView;
    }

    @Override
    public final boolean performClick() {
        // A click with no event, position or annotation is reported as a touch on the page. It
        // always reports the click as handled.
        touchListener.onAnnotationTouched(null, null, null);
        return true;
    }

    final class TapGestureListener extends GestureListenerAdapter {

        @Override
        public final boolean onTapStarted(MotionEvent e) {
            // Claiming the start of every tap lets this listener receive the single tap that
            // follows.
            return true;
        }

        @Override
        public final boolean onSingleTap(MotionEvent e) {
            // Set when an annotation touch was not handled. Only one tap is swallowed before the
            // flag resets.
            if (ignoreNextTap) {
                // Make sure to only ignore this particular event.
                ignoreNextTap = false;
                return false;
            }
            PointF point = new PointF(e.getX(), e.getY());
            // Converts the view coordinates of the tap into PDF page coordinates before notifying
            // the listener.
            MatrixUtils.inverseTransformPoint(point, getPDFToPageViewTransformation());
            return touchListener.onAnnotationTouched(e, point, null);
        }
    }

    /**
     * Must run on the main thread. It replaces all existing drawables, then for each provider
     * registers the holder as an observer and stores that provider's drawables.
     */
    public final void setDrawableProviders(List<DrawableProvider> providers) {
        ThreadUtils.assertMainThread("Page drawables touched from non-main thread.");
        drawableHolder.clearDrawables();
        for (DrawableProvider provider : providers) {
            provider.addListener(drawableHolder);
            List<? extends TransformableDrawable> drawables = provider.loadDrawables(drawableHolder.pageView.getContext(), drawableHolder.state.document, drawableHolder.state.pageIndex);
            // A provider may return null. It is stored as an empty list, so draw and lookup code
            // can iterate without null checks.
            if (drawables == null) {
                drawables = Collections.emptyList();
            }
            for (TransformableDrawable drawable : drawables) {
                // Each drawable gets the current PDF-to-page transformation, and its invalidation
                // callback points at this view so it can request redraws.
                drawable.setMatrix(drawableHolder.matrix);
                drawable.setCallback(drawableHolder.pageView);
            }
            drawableHolder.drawablesByProvider.put(provider, drawables);
        }
    }

    @Override
    protected final boolean verifyDrawable(Drawable who) {
        ThreadUtils.assertMainThread("Page drawables touched from non-main thread.");
        boolean isPageDrawable = false;
        search:
        for (List<? extends TransformableDrawable> drawables : drawableHolder.drawablesByProvider.values()) {
            for (TransformableDrawable drawable : drawables) {
                if (drawable == who) {
                    isPageDrawable = true;
                    break search;
                }
            }
        }
        return isPageDrawable || super.verifyDrawable(who);
    }

    @Override
    public final void onAnnotationUpdated(@NonNull AbstractAnnotation annotation) {
        // A change to the creation-mode settings of an annotation is forwarded to the selection
        // overlay.
        annotationTouchHandler.onAnnotationUpdated(annotation);
    }

    /**
     * Adapter class for the annotation selection listener.
     */
    final class AnnotationSelectionListener implements PageOverlayHandler.AnnotationTouchListener {

        @Override
        public final boolean onTouch(AbstractAnnotation annotation, MotionEvent motionEvent, PointF pagePosition) {
            // Forwards annotation touches from the overlay handler to the page touch listener,
            // passing the arguments in the listener's order.
            boolean isHandled = touchListener.onAnnotationTouched(motionEvent, pagePosition, annotation);

            // If the touch was not handled, the single tap that follows is ignored.
            ignoreNextTap = !isHandled;
            return isHandled;
        }
    }
}
