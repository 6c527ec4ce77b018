/*
 * Base for tools that place an annotation with a single tap. A GestureDispatcher routes taps to
 * TapCatcher, which checks that the finger stayed within the touch slop and that the page editor
 * did not consume the tap. It then calls setLoading on every TapAnnotationHandler in the
 * controller, true only for this one, and passes view coordinates to the subclass's handleTap.
 * Subclasses can show a modal spinner with showLoading and hideLoading, and use beginEditing to
 * add a stamp and select it. attach must run first so pageLayout, document and pageIndex are set.
 */
package com.pspdfkit.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.Collections;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public abstract class TapAnnotationHandler implements SpecialModeHandler {
    @NonNull protected Context context;
    @NonNull protected PdfDocument document;
    protected int pageIndex;
    @NonNull protected PageLayout pageLayout;
    @NonNull protected final AnnotationCreationModeController modeController;
    @NonNull private final GestureDispatcher gestureDetector;
    /**
     * Non-null only while the loading dialog is shown.
     */
    @Nullable private ProgressDialog loadingDialog;

    public TapAnnotationHandler(@NonNull AnnotationCreationModeController modeController) {
        context = modeController.getContext();
        this.modeController = modeController;
        gestureDetector = new GestureDispatcher(context);
        gestureDetector.setListeners(GestureType.Tap, new TapCatcher());
    }

    @Override
    public void attach(@NonNull ModeContainerView modeContainerView, @NonNull EventBus eventBus) {
        pageLayout = modeContainerView.getParentView();
        document = pageLayout.getState().document;
        pageIndex = pageLayout.getState().pageIndex;
        modeController.addCreator(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Every touch goes to the gesture dispatcher, whose result says whether it was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {}

    @Override
    public final void draw(Canvas canvas) {}

    @Override
    public final boolean isInProgress() {
        setLoading(false);
        return false;
    }

    /**
     * No-op by default; called with false from isInProgress and by TapCatcher for every tap
     * handler.
     */
    protected void setLoading(boolean loading) {}

    @Override
    public final boolean activate() {
        isInProgress();
        modeController.removeCreator(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        // Unlike activate, this only ends the creator and leaves any loading state as it is.
        modeController.endCreator(this);
        return false;
    }

    /**
     * Called when the user taps on a point on the page.
     *
     * @param x View coordinate x point.
     * @param y View coordinate y point.
     */
    protected abstract void handleTap(float x, float y);

    public final class TapCatcher extends GestureListenerAdapter {
        /**
         * Raw screen position of the last down event; cleared on up and after a handled tap.
         */
        @Nullable private Point downPoint;

        protected TapCatcher() {
        }

        @Override
        public final void onDown(MotionEvent e) {
            downPoint = new Point((int) e.getRawX(), (int) e.getRawY());
        }

        @Override
        public final void onUp(MotionEvent e) {
            downPoint = null;
        }

        @Override
        public final boolean onTapStarted(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onSingleTap(MotionEvent e) {
            if (downPoint != null && !ViewUtils.exceedsTouchSlop(context, downPoint.x, downPoint.y, (int) e.getRawX(), (int) e.getRawY())) {
                // The page editor sees the tap first, for example on an existing annotation; a new
                // annotation is placed only when the editor declines it.
                if (!pageLayout.getPageEditor().gestureListener.onSingleTap(e)) {
                    for (SpecialModeHandler handler : modeController.creators) {
                        if (handler instanceof TapAnnotationHandler) {
                            ((TapAnnotationHandler) handler).setLoading(handler == TapAnnotationHandler.this);
                        }
                    }
                    TapAnnotationHandler.this.handleTap(e.getX(), e.getY());
                    // Cleared so the same down event cannot produce a second placement.
                    downPoint = null;
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    protected final void showLoading() {
        // The null check keeps repeated calls to a single dialog, and it cannot be cancelled or
        // dismissed by an outside touch.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context, R.style.pspdf__Dialog_Light);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(context.getString(R.string.pspdf__loading));
            loadingDialog.show();
        }
    }

    protected final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Adds the stamp asynchronously and, on the main thread, refreshes it, notifies the listener,
     * selects it and enters editing mode for it.
     */
    protected final void beginEditing(@NonNull final StampAnnotation stamp) {
        document.getAnnotationConfiguration()
                .addAnnotationAsync(stamp).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action0() {
            @Override
            public void call() {
                stamp.refresh();
                modeController.getListener().onAnnotationAdded(stamp);
                // Editing is turned off while selecting; the page-state listener below turns it
                // back on only if the stamp is still among the selected annotations.
                pageLayout.getPageEditor().selectionView.setEditingEnabled(false);
                pageLayout.getPageEditor().selectAnnotations(true, false, new AbstractAnnotation[]{stamp});
                AnnotationUtils.removeAnnotationAsync(document.getDocument(), stamp)
                        .subscribe(new Action0() {
                            @Override
                            public void call() {
                                pageLayout.getPageView().addListener(new PageView.PageStateListener() {
                                    @Override
                                    public void onStateChanged(@NonNull PageView parentView, int pageIndex) {
                                        if (Collections.unmodifiableList(pageLayout.getPageEditor().selectedAnnotations).contains(stamp)) {
                                            pageLayout.getPageEditor().selectionView.setEditingEnabled(true);
                                        }
                                    }
                                });
                            }
                        });
                // Runs right after selection, without waiting for the inner async call to
                // complete.
                modeController.getView().enterAnnotationEditingMode(stamp);
            }
        });
    }
}
