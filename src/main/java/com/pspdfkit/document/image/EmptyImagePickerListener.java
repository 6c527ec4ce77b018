package com.pspdfkit.document.image;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * This implementation is a convenience when applications or UI elements don't implement all
 * methods but still want to retrieve a {@link ImagePickerFragment.ImagePickerListener} instance.
 *
 * @see ImagePickerFragment.ImagePickerListener
 */
public class EmptyImagePickerListener implements ImagePickerFragment.ImagePickerListener {

    /**
     * All callbacks do nothing; subclasses override only the ones they need.
     */
    @Override
    public void onImageSelected(@NonNull Uri imageUri) {
    }

    @Override
    public void onError(int resultCode, @Nullable Intent data) {
    }

    @Override
    public void onCancelled() {
    }
}
