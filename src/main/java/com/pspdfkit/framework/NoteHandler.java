/*
 * Places a note annotation where the user taps a page. attach must run first: it caches the page
 * layout, document, page index and event bus that onTouchEvent uses. A down event records the raw
 * screen point, and an up event within the touch slop of it counts as a tap. The tap is mapped
 * into PDF page coordinates, a note is built from the host's note preferences and added to the
 * document asynchronously, and once that completes a selection event for the note is posted and an
 * analytics event is sent.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import rx.Completable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handler for note annotation creation.
 */
public final class NoteHandler implements SpecialModeHandler {
    @NonNull
    private final AnnotationCreationModeController host;

    @NonNull
    private PageLayout pageLayout;
    @NonNull
    PdfDocument document;
    /**
     * Fixed at attach time; every note made by this handler lands on that page.
     */
    private int pageIndex;
    @NonNull
    EventBus eventBus;
    /**
     * Screen position of the last down event; it is null until one arrives and again after a tap
     * has been handled, which arms and disarms tap detection.
     */
    @Nullable
    private Point lastDownPoint;
    @NonNull
    private Context context;

    public NoteHandler(@NonNull AnnotationCreationModeController controller) {
        this.host = controller;
        this.context = this.host.getContext();
    }

    @Override
    public final void attach(@NonNull ModeContainerView container, @NonNull EventBus eventBus) {
        pageLayout = container.getParentView();
        this.eventBus = eventBus;
        document = pageLayout.getState().document;
        pageIndex = pageLayout.getState().pageIndex;
        host.addCreator(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Slop is measured on raw screen coordinates; an up with no recorded down, or one that
        // moved beyond the slop, is not a tap and falls through to return false.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP && lastDownPoint != null &&
                !ViewUtils.exceedsTouchSlop(context, lastDownPoint.x, lastDownPoint.y,
                        (int) event.getRawX(), (int) event.getRawY())) {
            // Calculate the note creation position.
            RectF pageRect = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
            // Inverting the PDF-to-view transformation maps the zero-size rect at the tapped view
            // point into page coordinates.
            Matrix m = pageLayout.getPdfToViewTransformation((Matrix) null);
            MatrixUtils.inverseTransformRect(pageRect, m);

            // Grow the tapped point to a 32x32 rect.
            pageRect.inset(-16, -16);
            // A tap mapping to page point (100, 200) yields the note rect (84, 184) to (116, 216),
            // centred on the tap; the text starts empty and the icon comes from the note
            // preferences.
            final NoteAnnotation note = new NoteAnnotation(pageIndex, pageRect, "",
                    host.getView().getAnnotationPreferences().getIconName(AnnotationType.NOTE));

            host.applyAnnotationDefaults(note);
            note.setColor(host.getView().getAnnotationPreferences().getColor(AnnotationType.NOTE));

            // Add the note to the document and select it once that has completed.

            Completable completable = document.getDocument().annotationManager.addAnnotationAsync(note);
            FrameworkRegistry.getCache();

            // The add runs on the computation scheduler and the callbacks on the main thread, so
            // the selection event is posted from the main thread.
            completable.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            eventBus.post(new DocumentEvents.AnnotationSelectionEvent(note, true));
                            FrameworkRegistry.getAnalyticsDispatcher()
                                    .event("create_annotation")
                                    .withAnnotation(note)
                                    .send();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed add is only logged; the note is not selected and no
                            // analytics event is sent.
                            PdfLog.log(2, "NoteCreationHandler", e,
                                    "Failed to create note annotation.");
                        }

                        @Override
                        public void onNext(Void o) {
                        }
                    });

            // Clearing disarms detection, so a stray up without a fresh down cannot create a
            // second note.
            lastDownPoint = null;

            return true;
        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            lastDownPoint = new Point((int) event.getRawX(), (int) event.getRawY());
            // Consuming the down is what makes Android keep delivering the rest of the gesture,
            // including the up that creates the note.
            return true;
        }

        return false;
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final boolean isInProgress() {
        return false;
    }

    @Override
    public final boolean activate() {
        host.removeCreator(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        host.endCreator(this);
        return false;
    }

    @NonNull
    @Override
    public final AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.NOTE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final com.pspdfkit.ui.special_mode.controller.AnnotationTool getSpecialModeController() {
        return AnnotationTool.NOTE;
    }
}
