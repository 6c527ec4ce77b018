/*
 * Image-stamp handler that takes its picture from the camera. It reports the camera tool and
 * group, and asks ImagePickerFragment to capture rather than pick. It deletes the temporary image
 * once the parent class has handled the URI.
 */
package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.document.image.ImagePickerFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class CameraStampHandler extends ImageStampHandler {

    public CameraStampHandler(@NonNull AnnotationCreationModeController modeController) {
        super(modeController);
    }

    @NonNull @Override public final AnnotationTool getSpecialModeController() {
        return AnnotationTool.CAMERA;
    }

    @NonNull @Override public final AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.CAMERA_ANNOTATIONS;
    }

    @Override
    protected final boolean displayImage(@NonNull ImagePickerFragment fragment) {
        return fragment.captureImage(context, getFragmentManager(), getFragmentTag());
    }

    @NonNull @Override protected final String getFragmentTag() {
        // The page index in the tag gives each page's handler its own fragment tag.
        return "com.pspdfkit.ui.CameraImageStampAnnotationPicker.FRAGMENT_TAG." + pageIndex;
    }

    @Override
    protected final void onImagePicked(@NonNull Uri uri) {
        super.onImagePicked(uri);
        // Deletion comes after the parent call, so the file still exists while it runs.
        ImagePickerFragment.deleteTemporaryImage(context, uri);
    }
}
