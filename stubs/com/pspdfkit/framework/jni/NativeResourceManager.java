// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.DataProviderAdapter;

/** Image resources of annotations. The stand-in has none and refuses to make any. */
public final class NativeResourceManager {

    private NativeResourceManager() {
    }

    @NonNull
    public static NativeResourceManager create(@NonNull NativeDocument document) {
        return new NativeResourceManager();
    }

    @Nullable
    public String findResource(@NonNull NativeAnnotation annotation) {
        return null;
    }

    @Nullable
    public NativeImageResourceInformation getImageInformation(@NonNull String resourceId) {
        return null;
    }

    @NonNull
    public NativeResult getImageResource(@NonNull String resourceId, @NonNull Bitmap bitmap) {
        return new NativeResult("No image resource " + resourceId + ".");
    }

    @NonNull
    public String createImageResource(@NonNull NativeAnnotation annotation, @NonNull RectF box, @NonNull Matrix matrix,
                                      @NonNull DataProviderAdapter imageData) {
        throw new UnsupportedOperationException("The stand-in PDF engine does not create image resources.");
    }

    @NonNull
    public NativeResult setImageResource(@NonNull String resourceId, @NonNull RectF box, @NonNull Matrix matrix,
                                         @NonNull DataProviderAdapter imageData) {
        return new NativeResult("The stand-in PDF engine does not change image resources.");
    }
}
