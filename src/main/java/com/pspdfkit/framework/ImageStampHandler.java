/*
 * Runs the image stamp tool as a tap-driven flow: a tap records the point in PDF coordinates and
 * opens an image picker fragment, with this handler as its listener. A picked image is turned into
 * a stamp annotation through PageSizeCalculator. The result is observed on the main thread, given
 * the mode's defaults and opened for editing. The error and cancel callbacks only clear the
 * loading state. The stored tap point links the tap to the later pick callback, so a pick that
 * arrives before any tap is dropped.
 */
package com.pspdfkit.framework;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.image.ImagePickerFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Stamp tool that places an image from the gallery where the page is tapped.
 */
public class ImageStampHandler extends TapAnnotationHandler implements ImagePickerFragment.ImagePickerListener {

    /** Where the page was tapped, in PDF coordinates. */
    @Nullable private PointF stampPosition;

    public ImageStampHandler(@NonNull AnnotationCreationModeController modeController) {
        super(modeController);
    }

    @NonNull
    @Override
    public AnnotationTool getSpecialModeController() {
        return AnnotationTool.IMAGE;
    }

    @NonNull
    @Override
    public AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.IMAGE_ANNOTATIONS;
    }

    @Override
    protected void handleTap(float x, float y) {
        stampPosition = new PointF(x, y);
        // Maps the view-space tap back through the inverse of the page's PDF-to-view matrix, so
        // the stored point is in page coordinates rather than view pixels.
        MatrixUtils.inverseTransformPoint(stampPosition, pageLayout.getPdfToViewTransformation(null));
        final ImagePickerFragment fragment = new ImagePickerFragment();
        fragment.setListener(this);
        // A false result means no picker came up, so the loading state is cleared here instead of
        // by a picker callback.
        if (!displayImage(fragment)) {
            setLoading(false);
        }
    }

    /** Asks for the image; false when no app can give one. */
    protected boolean displayImage(@NonNull ImagePickerFragment fragment) {
        return fragment.pickImage(context, getFragmentManager(), getFragmentTag());
    }

    @NonNull
    protected FragmentManager getFragmentManager() {
        return modeController.getView().getFragmentManager();
    }

    @NonNull
    protected String getFragmentTag() {
        // The page index keeps the pickers of different pages apart.
        return "com.pspdfkit.ui.ImageStampAnnotationPicker.FRAGMENT_TAG." + pageIndex;
    }

    @Override
    public final void onImageSelected(@NonNull Uri imageUri) {
        onImagePicked(imageUri);
    }

    @Override
    public final void onError(int resultCode, @Nullable Intent data) {
        setLoading(false);
    }

    @Override
    public final void onCancelled() {
        setLoading(false);
    }

    /** Makes a stamp of the image at the tapped point and adds it to the page. */
    protected void onImagePicked(@NonNull Uri uri) {
        // Drops a pick that arrives with no recorded tap.
        if (stampPosition == null) {
            return;
        }
        showLoading();
        // Only the result and the error are switched to the main thread, so hiding the loading
        // state and starting the edit happen there.
        new PageSizeCalculator(context).createStamp(document, pageIndex, stampPosition, uri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StampAnnotation>() {
                    @Override
                    public void call(StampAnnotation stamp) {
                        hideLoading();
                        // Defaults are applied before editing begins, so the editor opens on the
                        // styled stamp.
                        modeController.applyAnnotationDefaults(stamp);
                        beginEditing(stamp);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        hideLoading();
                        // A failure is logged and no stamp is added to the page.
                        PdfLog.warn("PSPDFKit.ImageStamp", error, "The image could not be placed.");
                    }
                });
    }
}
