// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.framework.DataProviderAdapter;

/**
 * The annotations of a document as FlatBuffers tables. The stand-in lists none (PDFBox draws the
 * annotations a page has when it renders the page) and refuses to create any.
 */
public final class NativeAnnotationManager {

    private NativeAnnotationManager() {
    }

    @NonNull
    public static NativeAnnotationManager create(@NonNull NativeDocument document, @NonNull DataProviderAdapter schema) {
        return new NativeAnnotationManager();
    }

    /** A FlatBuffer whose root table has no annotation vector. */
    @NonNull
    public byte[] getAnnotations(int pageIndex) {
        final FlatBufferBuilder builder = new FlatBufferBuilder(16);
        builder.startTable(1);
        builder.finish(builder.endTable());
        return builder.sizedByteArray();
    }

    /** Empty: the annotation is not found. */
    @NonNull
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        return new byte[0];
    }

    @NonNull
    public NativeAnnotation createAnnotation(int pageIndex, @NonNull NativeAnnotationType type) {
        throw new UnsupportedOperationException("The stand-in PDF engine does not create annotations.");
    }

    public void removeAnnotation(@NonNull NativeAnnotation annotation) {
    }

    @Nullable
    public RectF updateProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] properties) {
        return null;
    }

    public void synchronizeToBackend() {
    }

    public void draw(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int width, int height, int bitmapWidth, int bitmapHeight) {
    }
}
