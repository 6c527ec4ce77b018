package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image behind a URI (file or content provider) into a bitmap.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * @param options Decoding options, or {@code null} for the platform defaults.
     * @throws IOException If the URI cannot be opened or does not hold a decodable image.
     */
    @NonNull
    public static Bitmap decode(@NonNull Context context, @NonNull Uri uri, @Nullable BitmapFactory.Options options) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Could not open image " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap == null) {
                throw new IOException("Could not decode image " + uri);
            }
            return bitmap;
        } finally {
            input.close();
        }
    }
}
