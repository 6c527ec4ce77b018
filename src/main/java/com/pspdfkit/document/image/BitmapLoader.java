package com.pspdfkit.document.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.BitmapDecoder;
import com.pspdfkit.framework.FrameworkRegistry;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * <p>Utility for loading bitmaps from image URIs.</p>
 */
public class BitmapLoader {

    /**
     * <p>This is a convenience method for asynchronously decoding a bitmap image.</p>
     *
     * <p>Attention: Returned single runs on <i>Schedulers.io()</i> scheduler.</p>
     *
     * @param context The application context
     * @param image   The uri of the image
     * @return The single emitting the loaded bitmap or an error.
     */
    @NonNull
    public static Single<Bitmap> loadBitmapAsync(@NonNull final Context context, @NonNull final Uri image) {
        // The callable runs lazily, so no decoding happens until the single is subscribed.
        Single<Bitmap> single = Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return BitmapLoader.decodeBitmap(context, image);
            }
        });
        // The framework is initialized before the scheduler is used, on the calling thread.
        FrameworkRegistry.ensureInitialized();
        // Decoding happens on the io scheduler; subscribers wanting results on the UI thread must
        // observe on it themselves.
        return single.subscribeOn(Schedulers.io());
    }

    /**
     * Synchronously decodes the bitmap at the given URI.
     */
    @NonNull
    public static Bitmap decodeBitmap(@NonNull final Context context, @NonNull final Uri image) throws IOException {
        // Passing null leaves the decode to BitmapDecoder's own behaviour for that argument.
        return BitmapDecoder.decode(context, image, null);
    }
}
