package com.box.androidsdk.preview.ext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.box.androidsdk.preview.R;
import com.pspdfkit.document.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Helpers of the preview screens.
 */
public class BoxPreviewUtils {

    /**
     * @return the lower-case extension of the item's name (what follows its last dot), or "" when
     * the name has none
     */
    public static String getExtension(BoxItem item) {
        String name = item == null ? null : item.getName();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // "Report.Final.PDF" gives "pdf"; a name ending in a dot gives no extension. Locale.US
        // keeps the lower-casing the same in every locale.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * @return true when the document has an outline to show
     */
    public static boolean hasOutline(PdfDocument document) {
        return document != null && !document.getBookmarks().isEmpty();
    }

    /**
     * @return the height of the status bar in pixels, 0 when the system gives none
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource does not exist.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Adds the status bar's height to the view's top padding: the toolbar lies over the page below
     * the status bar, and the layouts leave room for the toolbar only.
     */
    public static void padBelowStatusBar(View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Tints the progress bar with the preview's accent colour.
     */
    public static void setAccentColor(Resources resources, ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            // mutate so the tint does not spread to other bars sharing the drawable's state.
            drawable.mutate().setColorFilter(resources.getColor(R.color.box_previewsdk_accent), PorterDuff.Mode.SRC_IN);
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * @return the space in pixels between the tiles of the grid, and around them
     */
    public static int calculateGridViewSpacing(Context context) {
        // 2 dp rounded, at least 1 pixel: density 1.5 gives 3.
        return Math.max(1, Math.round(2 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * @return the side in pixels of a square tile, so that numCols tiles and their spacing fill
     * the screen's width
     */
    public static int calculateGridViewTileSize(Context context, int numCols) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // numCols must be above 0. Width 1080, 3 columns, spacing 6 gives (1080 - 4 * 6) / 3 =
        // 352.
        return Math.max(1, (width - (numCols + 1) * calculateGridViewSpacing(context)) / numCols);
    }

    /**
     * Reads the stream to its end and closes it.
     *
     * @return its bytes, or null for a null stream or a failed read
     */
    public static byte[] toByteArray(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end; 0 only for an empty buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing was left to read
            }
        }
    }

    /**
     * Scales an encoded image down so that it has no more pixels than the screen, re-encoded as
     * JPEG. An image that fits is returned as it is.
     */
    public static byte[] scaleBitmapBytes(Context context, byte[] bytes) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size; no pixels are allocated.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image");
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double screenPixels = (double) metrics.widthPixels * metrics.heightPixels;
        double imagePixels = (double) bounds.outWidth * bounds.outHeight;
        if (imagePixels <= screenPixels) {
            return bytes;
        }
        // Square root because both sides scale: a 4000x3000 image (12,000,000 pixels) on a
        // 1080x1920 screen (2,073,600) gives 0.4157 and 1662x1247.
        double scale = Math.sqrt(screenPixels / imagePixels);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Truncation keeps the result within the screen's pixel count; each side is at least 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bounds.outWidth * scale)),
                Math.max(1, (int) (bounds.outHeight * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 90, so a transparent PNG loses its transparency.
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * @return a time in milliseconds as "m:ss", or "h:mm:ss" from an hour on
     */
    public static String stringForTime(int timeMs) {
        // Sub-second parts are dropped: 65,000 ms gives "1:05", 3,725,000 ms gives "1:02:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * @return true when the error, or one of its causes, is the "202 Accepted" answer for a
     * preview that is still being converted
     */
    public static boolean isConversionException(Throwable error) {
        // Walks the cause chain, since the 202 may arrive wrapped in other exceptions.
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof BoxException && ((BoxException) t).getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a folder that stands for a plain list of items: it holds them as its item collection
     * and has a made-up id, so the list can be handled like a folder's
     */
    public static BoxFolder createArtificialBoxFolder(BoxIteratorItems items) {
        JsonObject folder = new JsonObject();
        folder.add("type", BoxFolder.TYPE);
        // Every folder made here has the same id.
        folder.add("id", "artificial_folder");
        folder.add("item_collection", Json.parse(items.toJson()));
        return new BoxFolder(folder);
    }
}
