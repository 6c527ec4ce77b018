package com.pspdfkit.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.media.playback.PlaybackOptions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image of a media link, read through the content resolver (file, content and resource
 * Uris).
 */
public class ImageMediaView extends ImageView {

    private static final String LOG_TAG = "PSPDFKit.ImageMediaView";

    private MediaViewListener mediaViewListener;

    public ImageMediaView(@NonNull Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setMediaViewListener(@NonNull MediaViewListener mediaViewListener) {
        this.mediaViewListener = mediaViewListener;
    }

    /** Shows the image at the location; an image that cannot be read dismisses the view. */
    public void setContent(@NonNull String content, @Nullable PlaybackOptions options) {
        Bitmap bitmap = null;
        try {
            // A missing file or unknown Uri throws FileNotFoundException, an IOException, and ends
            // up in the catch below.
            final InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(content));
            try {
                // decodeStream returns null for data it cannot decode; that goes the same way as a
                // read error.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Closed even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            PdfLog.error(LOG_TAG, e, "Could not read the image " + content);
        }
        if (bitmap == null) {
            // The listener is used without a null check: setMediaViewListener must come before
            // setContent.
            mediaViewListener.dismiss();
            return;
        }
        setImageBitmap(bitmap);
        mediaViewListener.hideProgress();
    }
}
