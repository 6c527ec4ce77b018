/*
 * Loads the annotations of one page, keeps the link annotations that pass a filter as
 * SelectionAnnotationRenderer objects, draws them over the page and answers touches on them.
 * Loading starts in the constructor and runs again whenever an updated annotation belongs to this
 * page. The asynchronous result first stores the full annotation list, then filters and maps it to
 * renderers, which on the main thread replace the renderer list, get fresh screen rects and
 * trigger a redraw. The renderer list is locked on itself because drawing, rect updates, touch
 * lookup and release all read or change it. The touch handler finds what lies under a touch by
 * testing screen rects, offers a tap to the AnnotationTouchListener first and to the renderer
 * second.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public final class PageOverlayHandler extends PageView.PageComponent implements AnnotationListenerRegistry.AnnotationUpdatedListener {

    /** Event bus to fire events on. */
    @NonNull
    private final EventBus eventBus;

    /** Touch listener, invoked when the user taps an annotation. */
    @NonNull
    private final AnnotationTouchListener touchListener;

    /** All the {@link AnnotationRenderer}s to be drawn over the page. */
    @VisibleForTesting
    @NonNull
    final List<AnnotationRenderer> renderers;

    /** Configuration for the page view. */
    @NonNull
    final PSPDFConfiguration configuration;

    /**
     * Passed to every renderer's draw call; taken from the configuration or, when that returns
     * null, built with defaults from the view's context.
     */
    @NonNull
    private AnnotationRenderConfiguration renderConfiguration;

    /** Annotations for the page of this {@link PageView}. */
    @Nullable
    private List<AbstractAnnotation> annotations;

    /**
     * The TouchHandler created in the constructor; its active renderer lives across the calls of
     * one gesture.
     */
    @NonNull
    public final GestureListener gestureListener;

    /** Used for loading the annotations for the page of this {@link PageView}. */
    private Subscription loadSubscription;

    private Subscription renderSubscription;


    public PageOverlayHandler(@NonNull PageView pageView, @NonNull PSPDFConfiguration configuration, @NonNull PageLayout.PageState pageStateProvider, @NonNull EventBus eventBus, @NonNull AnnotationTouchListener touchListener) {
        super(pageView, pageStateProvider);
        this.eventBus = eventBus;
        this.gestureListener = new TouchHandler();
        this.touchListener = touchListener;
        this.renderers = new ArrayList<>();

        this.configuration = configuration;
        renderConfiguration = configuration.getRenderingConfiguration();

        if (renderConfiguration == null) {
            renderConfiguration = new AnnotationRenderConfiguration.Builder(pageView.getContext()).build();
        }

        // The result arrives later on the main thread, so renderers stay empty and draw returns
        // false until then.
        loadAnnotations();
    }

    @Override
    public void onAnnotationUpdated(@NonNull AbstractAnnotation annotation) {
        // Updates to annotations on other pages do not trigger a reload.
        if (pageIndex == annotation.getPageIndex()) {
            loadAnnotations();
        }
    }

    /**
     * Draws the overlay.
     * @param canvas The {@link Canvas} used for the drawing.
     * @return true, if anything was drawn. false, otherwise.
     */
    public boolean draw(Canvas canvas) {
        synchronized (renderers) {
            // Returns true whenever at least one renderer exists, whatever each renderer actually
            // paints.
            if (renderers.size() > 0) {
                for (AnnotationRenderer renderer : renderers) {
                    renderer.draw(pageView.getContext(), renderConfiguration, canvas);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public void updateScreenRects() {
        synchronized (renderers) {
            // One transformation is read per call and applied to every renderer, so all screen
            // rects match the same view state.
            final Matrix matrix = pageView.getPDFToPageViewTransformation();
            for (AnnotationRenderer renderer : renderers) {
                renderer.pageRect.updateScreenRect(matrix);
            }
        }
    }

    /** Stops processes and clears resources. */
    @Override public void release() {
        // Both subscriptions are set to null after unsubscribing, so calling release again skips
        // them.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }

        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
            renderSubscription = null;
        }

        synchronized (renderers) {
            renderers.clear();
        }
    }

    /** Handles touches on the rendered annotations of the page. */
    private class TouchHandler extends GestureListenerAdapter {

        /** Most recently active renderer. */
        private AnnotationRenderer activeRenderer;

        @Override
        public void onDown(MotionEvent e) {
            if (activeRenderer != null) {
                activeRenderer.isDeletable();
            }
            // The renderer under the finger becomes active and its page rect is refreshed from the
            // current transformation.
            activeRenderer = findRendererAt(e);
            if (activeRenderer != null) {
                activeRenderer.isEditable();
                activeRenderer.pageRect.updatePageRect(pageView.getPDFToPageViewTransformation());

                // A renderer counts as small if either side is below its limit: a link 40 dp high
                // and 300 dp wide is small (40 <= 64), so the redraw is posted at once instead of
                // after 100 ms.
                boolean smallObject = activeRenderer.pageRect.getScreenRect().height() <= ViewUtils.dpToPx(pageView.getContext(), 64) ||
                        activeRenderer.pageRect.getScreenRect().width() <= ViewUtils.dpToPx(pageView.getContext(), 128);
                pageView.postInvalidateDelayed(smallObject ? 0 : 100);
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (activeRenderer != null) {
                activeRenderer.isResizable();
                // Clearing the active renderer ends the gesture's highlight, so the posted redraw
                // shows the renderer without it.
                activeRenderer = null;
                pageView.postInvalidate();
            }
        }

        @Override
        public void onUp(MotionEvent e) {
            if (activeRenderer != null) {
                activeRenderer.isDeletable();
                activeRenderer = null;
                pageView.postInvalidate();
            }
        }

        @Override
        public boolean onLongPressStarted() {
            // A long press is claimed only while onDown has left a renderer active.
            if (activeRenderer != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onLongPressed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onTapStarted(MotionEvent event) {
            // Searches the full loaded list, not only the rendered links, so a tap on any
            // annotation's bounding box is claimed.
            if (findAnnotationAt(event) != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            // First, we check if the tap is inside the bounds of an annotation, in which case
            // we fire the touch event.
            final AnnotationRenderer renderer = findRendererAt(e);
            // A renderer's own annotation wins; otherwise any loaded annotation under the touch is
            // used, and then no renderer exists to fall back to.
            final AbstractAnnotation annotation = renderer != null ? renderer.annotation : findAnnotationAt(e);
            if (annotation != null) {
                PointF touchPoint = new PointF(e.getX(), e.getY());
                final PointF pagePos = new PointF(touchPoint.x, touchPoint.y);
                // The touch is mapped back into page coordinates with the inverse of the
                // PDF-to-view transformation before reaching the listener.
                MatrixUtils.inverseTransformPoint(pagePos, pageView.getPDFToPageViewTransformation());
                // The listener decides first; only if it declines does the renderer handle the tap
                // through the event bus, and a tap on an annotation without a renderer returns
                // false.
                if (touchListener.onTouch(annotation, e, pagePos)) {
                    return true;
                } else if (renderer != null) {
                    // Otherwise the renderer under the touch handles the tap.
                    return renderer.handleEvent(eventBus);
                }
            }
            return false;
        }

        @Nullable
        private AnnotationRenderer findRendererAt(MotionEvent e) {
            synchronized (renderers) {
                // Renderers are tested in list order, so where rects overlap the first one in the
                // list is returned.
                for (AnnotationRenderer renderer : renderers) {
                    RectF rect = renderer.pageRect.getScreenRect();
                    // Touch coordinates are cut to int before testing against the screen rect from
                    // ViewUtils.toScreenRect.
                    if (ViewUtils.toScreenRect(pageView.getContext(), rect).contains(
                            (int) e.getX(),
                            (int) e.getY())) {
                        return renderer;
                    }
                }
            }
            return null;
        }

        @Nullable
        private AbstractAnnotation findAnnotationAt(MotionEvent e) {
            // The list is null before the first load finishes and again while each reload runs, so
            // no annotation is found then.
            if (annotations != null) {
                for (AbstractAnnotation annotation : annotations) {
                    RectF rect = annotation.getBoundingBox();
                    MatrixUtils.transformRect(rect, pageView.getPDFToPageViewTransformation());
                    if (ViewUtils.toScreenRect(pageView.getContext(), rect).contains((int) e.getX(), (int) e.getY())) {
                        return annotation;
                    }
                }
            }
            return null;
        }
    }

    /** Loads the annotations for the present page. */
    private void loadAnnotations() {
        // Cleared first, so touches do not match annotations from the earlier list while the new
        // one loads.
        annotations = null;

        loadSubscription = state
                .document
                .getAnnotationConfiguration()
                .getAnnotationsAsync(pageIndex)
                .doOnNext(new Action1<List<AbstractAnnotation>>() {
                    @Override
                    public void call(List<AbstractAnnotation> annotations) {
                        // The unfiltered list is kept here for findAnnotationAt; only the filtered
                        // stream goes on to become renderers.
                        PageOverlayHandler.this.annotations = annotations;
                    }
                })
                .flatMap(new Func1<List<AbstractAnnotation>, Observable<AbstractAnnotation>>() {
                    @Override
                    public Observable<AbstractAnnotation> call(List<AbstractAnnotation> annotations) {
                        return Observable.from(annotations);
                    }
                })
                .filter(new Func1<AbstractAnnotation, Boolean>() {
                    @Override
                    public Boolean call(AbstractAnnotation annotation) {
                        // We only handle link annotations.
                        if (annotation.getType() == AnnotationType.LINK) {
                            // Non-link annotations fall through to false; for links, the checks
                            // below decide.
                            final LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
                            // With video playback enabled every link is kept, including links to media.
                            if (configuration.isVideoPlaybackEnabled()) {
                                // For example, a link whose uri is a valid media uri is kept when
                                // video playback is enabled but dropped otherwise.
                                return true;
                            }
                            if (linkAnnotation.getAction() instanceof UriAction) {
                                final UriAction uriAction = (UriAction) linkAnnotation.getAction();
                                if (uriAction.getUri() != null) {
                                    // Links whose uri is a valid media uri are left out.
                                    final MediaUri mediaUri = MediaUri.parse(uriAction.getUri());
                                    return !mediaUri.isValid();
                                }
                            }
                            // Links without a UriAction, or with a null uri, are always kept.
                            return true;
                        }
                        return false;
                    }
                })
                .map(new Func1<AbstractAnnotation, AnnotationRenderer>() {
                    @Override
                    public AnnotationRenderer call(AbstractAnnotation linkAnnotation) {
                        // The cast holds because the filter passes only annotations of type LINK.
                        return new SelectionAnnotationRenderer((LinkAnnotation) linkAnnotation);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleCompletableSubscriber<List<AnnotationRenderer>>() {
                    @Override
                    public void onNext(List<AnnotationRenderer> annotations) {
                        synchronized (renderers) {
                            // The whole list is replaced under the lock, so draw and touch lookup
                            // never see a half-filled list.
                            renderers.clear();
                            renderers.addAll(annotations);
                        }
                        // Screen rects are computed before the redraw so drawing and touch tests
                        // use current positions.
                        updateScreenRects();
                        pageView.invalidate();
                    }
                });
    }

    /**
     * Interface definition for a callback to be invoked when an annotation is touched.
     */
    public interface AnnotationTouchListener {
        /**
         * Called when an annotation is tapped.
         *
         * @param annotation The tapped annotation.
         * @param event  The touch event of the click.
         * @param point  The touch event coordinates mapped with the inverse of the page view transformation.
         * @return True if the tap was handled.
         */
        boolean onTouch(AbstractAnnotation annotation, MotionEvent event, PointF point);
    }
}
