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
 * Decodes images from Uris (files and content providers).
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /** Decodes the image; fails with an {@link IOException} when it cannot be read or is no image. */
    @NonNull
    public static Bitmap decode(@NonNull Context context, @NonNull Uri image, @Nullable BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(image);
        // The content resolver may return null as well as throw, so both end in an IOException.
        if (in == null) {
            throw new IOException("Can't open " + image);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // Null also comes back when options has inJustDecodeBounds set, so this method throws
            // then, even though options got the size.
            if (bitmap == null) {
                throw new IOException("Can't decode an image from " + image);
            }
            return bitmap;
        } finally {
            // Closed on every path, including decode failures.
            in.close();
        }
    }
}
