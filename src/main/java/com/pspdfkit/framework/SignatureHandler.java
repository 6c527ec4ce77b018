/*
 * Lets the user place a saved or newly drawn ink signature on a PDF page by tapping it. A tap
 * counts only if it stays within touch slop and the page editor does not claim it. It is converted
 * to page coordinates and stored in tapPosition, then opens either a choice between my and
 * customer signature or the signature picker directly, depending on two configuration flags. The
 * picker calls back through SignaturePickerListener: a chosen signature becomes an InkAnnotation
 * scaled and placed at the tap, added asynchronously and then selected for editing; new signatures
 * are saved to the store first, and chosen lists are deleted from it. attach must run before any
 * tap, since it sets pageLayout, document and pageIndex, and it rebinds a picker left open for the
 * same page.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.utils.Size;

import java.util.Collections;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Handles adding signatures in the document with a finger.
 */
public final class SignatureHandler implements SignaturePickerDialog.SignaturePickerListener, SpecialModeHandler {

    /**
     * Application context from the controller, used for dialog strings, the signature store, the
     * gesture dispatcher and the touch-slop check.
     */
    @NonNull protected final Context context;
    /**
     * Set in attach; taps and chosen signatures dereference it, so they rely on attach having run
     * first.
     */
    protected PageLayout pageLayout;
    @NonNull protected final AnnotationCreationModeController controller;

    /**
     * Receives the raw touch events from onTouchEvent and passes taps to TapGestureHandler, the
     * only listener registered on it.
     */
    @NonNull private final GestureDispatcher gestureDetector;

    //current page index;
    protected int pageIndex;
    /**
     * Tap location in PDF page coordinates, not view pixels; onSignatureChosen places nothing
     * while it is null, and it is copied into the picker so attach can restore it.
     */
    @Nullable PointF tapPosition;

    protected PdfDocument document;

    //signature picker dialog
    @Nullable SignaturePickerDialog signatureDialog;

    /**
     * Built once in the constructor and shown again for every accepted tap when both signature
     * kinds are allowed.
     */
    AlertDialog choiceDialog;

    /**
     * Supplies saved signatures to the picker and receives the adds and deletes triggered by the
     * picker callbacks.
     */
    SignatureStore signatureRepository;

    public SignatureHandler(@NonNull AnnotationCreationModeController controller) {
        this.controller = controller;
        this.context = controller.getContext();

        signatureRepository = new SignatureStorage(context);
        // Init gesture detector.
        gestureDetector = new GestureDispatcher(context);
        gestureDetector.setListeners(GestureType.Tap, new TapGestureHandler());

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Item order matters: position 0 opens the picker in MY_SIGNATURE mode and position 1 in
        // CUSTOMER_SIGNATURE mode, matching the switch below.
        builder.setItems(new CharSequence[] {
            context.getString(R.string.pspdf__my_signature),
            context.getString(R.string.pspdf__customer_signature)},
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            signatureDialog = SignaturePickerDialog.show(controller.getView().getFragmentManager(), SignatureHandler.this, SignaturePickerDialog.SignaturePickerType.MY_SIGNATURE);
                            // Page index and tap point are kept on the dialog so a later attach
                            // for the same page can pick them back up.
                            signatureDialog.pageIndex = pageIndex;
                            signatureDialog.touchPoint = tapPosition;
                            // getSignatures() is evaluated as the argument to just, on the calling
                            // thread; only delivery of the resulting list happens on the main
                            // thread.
                            Observable.just(signatureRepository.getSignatures())
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<InkSignature>>() {
                                    @Override
                                    public void call(List<InkSignature> inkSignatures) {
                                        // If the picker's view already exists the list goes
                                        // straight into it; otherwise it is left in the dialog's
                                        // signatures field.
                                        if (signatureDialog.pickerView != null) {
                                            signatureDialog.pickerView.setItems(inkSignatures);
                                        } else {
                                            signatureDialog.signatures = inkSignatures;
                                        }
                                    }
                                });
                            break;
                        // Same sequence as case 0, differing only in the picker type.
                        case 1:
                            signatureDialog = SignaturePickerDialog.show(controller.getView().getFragmentManager(), SignatureHandler.this, SignaturePickerDialog.SignaturePickerType.CUSTOMER_SIGNATURE);
                            signatureDialog.pageIndex = pageIndex;
                            signatureDialog.touchPoint = tapPosition;
                            Observable.just(signatureRepository.getSignatures())
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<InkSignature>>() {
                                    @Override
                                    public void call(List<InkSignature> inkSignatures) {
                                        if (signatureDialog.pickerView != null) {
                                            signatureDialog.pickerView.setItems(inkSignatures);
                                        } else {
                                            signatureDialog.signatures = inkSignatures;
                                        }
                                    }
                                });
                            break;
                    }
                }
            });

        choiceDialog = builder.create();
    }

    @Override
    public void attach(@NonNull ModeContainerView container, EventBus eventBus) {
        // Layout and document are captured here for later taps and placements; pageIndex fixes the
        // page every new signature goes to.
        this.pageLayout = container.getParentView();
        this.document = pageLayout.getState().document;
        // Store the current page index.
        this.pageIndex = pageLayout.getState().pageIndex;

        // Registers this handler with the controller; deactivate ends it and activate removes it
        // again.
        controller.addCreator(this);

        final FragmentManager fragmentManager = controller.getView().getFragmentManager();
        // A picker may still be in the fragment manager, for example after the view was rebuilt.
        // It is reused only if it was opened for this same page; this handler then becomes its
        // listener and its touch point becomes the placement point.
        SignaturePickerDialog existingDialog = SignaturePickerDialog.findExisting(fragmentManager);

        if (existingDialog != null && existingDialog.pageIndex == pageIndex) {
            this.signatureDialog = SignaturePickerDialog.updateListener(fragmentManager, this);
            this.tapPosition = existingDialog.touchPoint;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // All touch handling goes through the dispatcher, whose result tells the caller whether
        // the event was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean isInProgress() {
        // Dismisses any open picker as a side effect and always reports that nothing is in
        // progress.
        if (signatureDialog != null) {
            signatureDialog.dismiss();
        }
        return false;
    }

    @Override
    public boolean activate() {
        // Called only for its side effect of dismissing the picker; the returned value is ignored.
        isInProgress();
        controller.removeCreator(this);
        return false;
    }

    @Override
    public boolean deactivate() {
        controller.endCreator(this);
        return false;
    }

    /**
     * Nothing is drawn here; a placed signature becomes an ordinary ink annotation rendered with
     * the page.
     */
    @Override
    public void draw(Canvas canvas) {
        // Do nothing.
    }

    @Override
    public void onMatrixChanged(@NonNull Matrix matrix) {
        // Do nothing.
    }

    /**
     * Turns the picked signature into an ink annotation at the stored tap point, scales its longer
     * side to 250 page units, adds it to the document asynchronously and then opens it in the page
     * editor. Without a stored tap position the call does nothing.
     */
    @Override public void onSignatureChosen(@NonNull final InkSignature signature) {
        if (tapPosition != null) {
            final PointF startPoint = tapPosition;
            final Size pageSize = document.getPageSize(pageIndex);

            // Calculate rect.
            RectF sigBounds = signature.getBounds();
            float sigWidth = sigBounds.width();
            // RectF.height() is bottom minus top; negating it gives a positive height for bounds
            // whose top lies above their bottom, the same orientation as the page rectangle used
            // for clipping.
            float sigHeight = -sigBounds.height();

            // The longer side becomes 250 and the other keeps the aspect ratio: bounds 500 wide
            // and 100 high give scale 0.5 and a 250 by 50 box, while 100 wide and 400 high give
            // 62.5 by 250.
            if (sigWidth > sigHeight) {
                float scaleFactor = 250f / sigWidth;
                sigWidth = 250;
                sigHeight *= scaleFactor;
            } else {
                float scaleFactor = 250f / sigHeight;
                sigHeight = 250;
                sigWidth *= scaleFactor;
            }
            // Each side is then bounded by 32 below and the page size above, so a 1000 by 100
            // signature, scaled to 250 by 25, ends up 250 by 32.
            float width = MathUtils.clamp(sigWidth, 32f, pageSize.width);
            float height = MathUtils.clamp(sigHeight, 32f, pageSize.height);

            final RectF boundingBox = RectUtils.createRect(startPoint.x, startPoint.y, width, height);
            // The clip rectangle has top at the page height and bottom at 0, so y grows upward as
            // in PDF page space.
            RectUtils.clipTo(boundingBox, new RectF(0, pageSize.height, pageSize.width, 0));

            // Create annotation.
            final InkAnnotation annotation = new InkAnnotation(pageIndex);
            // Ink lines, color and line width come straight from the stored signature; only its
            // bounds are changed.
            annotation.setInkPoints(signature.getLines());
            annotation.setColor(signature.getInkColor());
            annotation.setLineWidth(signature.getLineWidth());

            // Compute bounding box.
            annotation.transformBounds(boundingBox, sigBounds);
            // Set annotation bounds to final page coordinates.
            annotation.setBoundingBox(boundingBox);

            // Defaults are applied after the signature's own properties have been set.
            controller.applyAnnotationDefaults(annotation);

            // Add annotation.
            document.getAnnotationConfiguration().addAnnotationAsync(annotation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action0() {
                    // Runs on the main thread once the document has stored the annotation.
                    @Override
                    public void call() {
                        // Refresh the annotation.
                        final AbstractAnnotation annotationRef = annotation;
                        annotationRef.refresh();

                        // Inform listener.
                        controller.getListener().onAnnotationAdded(annotationRef);

                        // Disable editing in the annotation editor for now.
                        pageLayout.getPageEditor().selectionView.setEditingEnabled(false);

                        // Show editor.
                        pageLayout.getPageEditor().selectAnnotations(true, false, annotationRef);

                        // After selection the annotation is removed from the document's underlying
                        // document object asynchronously. Once that completes, a page state
                        // listener turns editing back on at any state change in which the page
                        // editor's annotation list contains this annotation.
                        AnnotationUtils.removeAnnotationAsync(document.getDocument(), annotation).subscribe(new Action0() {
                            @Override public void call() {
                                // Re-enable editing once the annotation is part of the page editor's annotations.
                                pageLayout.getPageView().addListener(new PageView.PageStateListener() {
                                    @Override public void onStateChanged(@NonNull PageView pageView, int index) {
                                        // The unmodifiable wrapper is only a read-only view used
                                        // for the contains check.
                                        if (Collections.unmodifiableList(pageLayout.getPageEditor().pageAnnotations).contains(annotation)) {
                                            pageLayout.getPageEditor().selectionView.setEditingEnabled(true);
                                        }
                                    }
                                });
                            }
                        });

                        // Enter annotation editing mode.
                        controller.getView().enterAnnotationEditingMode(annotationRef);
                    }
                });
        }
    }

    /**
     * Deletes the given signatures from the store on a computation thread; nothing runs on
     * completion and no result goes back to the picker.
     */
    @Override
    public void onSignaturesChosen(@NonNull final List<InkSignature> signatures) {
        Completable.fromAction(new Action0() {
            @Override
            public void call() {
                signatureRepository.deleteSignatures(signatures);
            }
        })
            .subscribeOn(Schedulers.computation())
            .subscribe();
    }

    @Override
    public void onSignatureAdded(@NonNull final InkSignature signature) {
        // The signature is saved off the main thread first; only after the save completes is it
        // placed on the page through onSignatureChosen on the main thread.
        Completable.fromAction(new Action0() {
            @Override
            public void call() {
                signatureRepository.addSignature(signature);
            }
        })
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action0() {
                @Override
                public void call() {
                    onSignatureChosen(signature);
                }
            });
    }

    @NonNull
    @Override
    public AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.SIGNATURE_ANNOTATIONS;
    }

    /**
     * Handles single tap gestures for adding signature into the document.
     */
    private final class TapGestureHandler extends GestureListenerAdapter {
        // Position of the last down event, used to check the tap.
        @Nullable private Point tapPoint;

        /**
         * Raw screen coordinates are stored, matching the raw coordinates compared in onSingleTap.
         */
        @Override public void onDown(MotionEvent e) {
            // Remember the down position.
            tapPoint = new Point((int) e.getRawX(), (int) e.getRawY());
        }

        @Override
        public void onUp(MotionEvent e) {
            // Once this is cleared, onSingleTap ignores taps until the next down event records a
            // position.
            tapPoint = null;
        }

        @Override
        public boolean onTapStarted(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            if (tapPoint == null) {
                return false;
            }
            // Compares the down position with the current raw position against the system touch
            // slop; a finger that moved further does not place a signature.
            boolean inClick = ViewUtils.isWithinTouchSlop(context, tapPoint.x, tapPoint.y, (int) e.getRawX(), (int) e.getRawY());

            // Let the page editor handle the event.
            final boolean selectionEvent = pageLayout.getPageEditor().handleTouch(e);

            // Handle the tap only if it stayed within touch slop and the page editor did not claim it.
            if (inClick && !selectionEvent) {
                // Convert the tap location to page coordinates.
                tapPosition = new PointF(e.getX(), e.getY());
                // getX and getY are view coordinates; applying the inverse of the PDF-to-view
                // matrix yields the page point where the signature will be placed.
                MatrixUtils.inverseTransformPoint(tapPosition, pageLayout.getPdfToViewTransformation(null));

                boolean allowsCustomerSignature = controller.getConfiguration().isCustomerSignatureFeatureEnabled();
                boolean allowsMySignature = controller.getConfiguration().isSignatureSavingEnabled();

                // Both features on shows the choice dialog; only saving opens MY_SIGNATURE
                // directly; only customer signatures opens CUSTOMER_SIGNATURE; with neither,
                // nothing opens but the tap is still consumed.
                if (allowsCustomerSignature && allowsMySignature && choiceDialog != null) {
                    choiceDialog.show();
                } else if (allowsMySignature) {
                    // Same steps as case 0 of the choice dialog.
                    signatureDialog = SignaturePickerDialog.show(controller.getView().getFragmentManager(), SignatureHandler.this, SignaturePickerDialog.SignaturePickerType.MY_SIGNATURE);
                    signatureDialog.pageIndex = pageIndex;
                    signatureDialog.touchPoint = tapPosition;
                    Observable.just(signatureRepository.getSignatures())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<InkSignature>>() {
                            @Override
                            public void call(List<InkSignature> inkSignatures) {
                                if (signatureDialog.pickerView != null) {
                                    signatureDialog.pickerView.setItems(inkSignatures);
                                } else {
                                    signatureDialog.signatures = inkSignatures;
                                }
                            }
                        });
                } else if (allowsCustomerSignature) {
                    // Same steps as case 1 of the choice dialog.
                    signatureDialog = SignaturePickerDialog.show(controller.getView().getFragmentManager(), SignatureHandler.this, SignaturePickerDialog.SignaturePickerType.CUSTOMER_SIGNATURE);
                    signatureDialog.pageIndex = pageIndex;
                    signatureDialog.touchPoint = tapPosition;
                    Observable.just(signatureRepository.getSignatures())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<InkSignature>>() {
                            @Override
                            public void call(List<InkSignature> inkSignatures) {
                                if (signatureDialog.pickerView != null) {
                                    signatureDialog.pickerView.setItems(inkSignatures);
                                } else {
                                    signatureDialog.signatures = inkSignatures;
                                }
                            }
                        });
                }

                // Reset so that a repeated single-tap callback without a new down event is
                // ignored.
                tapPoint = null;
            }
            // Every tap with a recorded down position is reported as handled, whether or not a
            // dialog was opened.
            return true;
        }
    }

    @NonNull
    @Override
    public AnnotationTool getSpecialModeController() {
        return AnnotationTool.SIGNATURE;
    }
}
