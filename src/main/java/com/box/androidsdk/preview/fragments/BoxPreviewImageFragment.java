package com.box.androidsdk.preview.fragments;

import android.app.Application;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.BoxRequestsPreview;
import com.box.androidsdk.preview.ext.InspectableBoxFutureTask;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.concurrent.FutureTask;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Displays a file preview contained in a zoomable photo view filling the available view space.
 * The cached thumbnail is shown first and replaced by the larger preview once it is available.
 */
public class BoxPreviewImageFragment extends BoxPreviewDefaultFragment {

    /**
     * Holds the image loaded from the cache and whether it is the thumbnail or the preview.
     */
    public class ConvertedImageHolder {

        // drawable - the image decoded from the cached file, may be null
        protected BitmapDrawable drawable;
        // whether the drawable is the preview file
        protected boolean hasPreview;
        // whether the drawable is the thumbnail file
        protected boolean hasThumbnail;

        /**
         * Both flags stay false when the drawable is null, so an empty holder reads as neither
         * thumbnail nor preview and leads onPostExecute to request both downloads.
         */
        public ConvertedImageHolder(BitmapDrawable drawable, boolean thumbnail) {
            this.drawable = drawable;
            // BitmapDrawable may be null, get only type if != null
            if (drawable != null) {
                this.hasThumbnail = thumbnail;
                this.hasPreview = !thumbnail;
            }
        }
    }

    public static final String PREVIEW_TAG = "preview";
    public static final String THUMBNAIL_TAG = "thumbnail";

    /**
     * Minimum pixel size asked of the server for the quick thumbnail; its string form is also the
     * cache key under which that thumbnail is stored and looked up.
     */
    public static final int THUMBNAIL_MIN_WIDTH = 256;
    /**
     * Minimum pixel size asked of the server for the full preview image, which is later rescaled
     * to the device by scaleBitmapBytes.
     */
    public static final int PREVIEW_MIN_WIDTH = 1024;

    /**
     * Upper bound in milliseconds for the timeout doubling in onBoxRequestError.
     */
    public static final int MAX_TIMEOUT = 90000;

    int screenPixelCount;

    ImageView previewImageView;
    PhotoViewAttacher photoAttacher;
    AsyncTask<Void, Void, ConvertedImageHolder> cacheTask;

    /**
     * Starting request timeout in milliseconds; each socket timeout doubles it, giving 4000, 8000
     * up to 128000, and doubling stops once the value reaches MAX_TIMEOUT.
     */
    int requestTimeOut = 2000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_previewsdk_image_fragment, container, false);
        initDefaultViews(view, savedInstanceState);
        // Set up image preview view and its attacher
        previewImageView = (ImageView) view.findViewById(R.id.preview_image);
        photoAttacher = new PhotoViewAttacher(previewImageView);

        DisplayMetrics outMetrics = new DisplayMetrics ();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Total pixels on the display, for example 1080 x 1920 = 2073600.
        screenPixelCount = (outMetrics.heightPixels * outMetrics.widthPixels);
        return view;
    }

    @Override
    public void onDestroy() {
        // release resources in background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs after the fragment may already be gone, so it relies only on photoAttacher,
                // which onCreateView set.
                photoAttacher.cleanup();
                return null;
            }

        }.execute();
        if (cacheTask != null) {
            // Cancelling stops onPostExecute from touching views or starting downloads after
            // destruction.
            cacheTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onBoxRequestSuccess(BoxResponse response) {
        // If a thumbnail or preview was downloaded, display it from the cache.
        if (response.getResult() instanceof BoxDownload
                && (response.getRequest() instanceof BoxRequestsPreview.DownloadPreview
                    || response.getRequest() instanceof BoxRequestsFile.DownloadThumbnail)) {
            displayFromCache(mController.getStorage(), getBoxFile());
        }
    }

    @Override
    protected void onBoxRequestError(BoxResponse response) {
        if (response == null) {
            return;
        }

        // If the request has timed out, retry with double the timeout time. Use an upper bound of 90 seconds.
        if (response.getException() instanceof BoxException && ((BoxException) response.getException()).getCause() instanceof SocketTimeoutException
                && requestTimeOut < MAX_TIMEOUT) {
            requestTimeOut *= 2;
            // The same request is resent with the larger timeout, so repeated timeouts keep
            // doubling until the cap.
            checkTasksBeforeExecute(BoxDownload.class, response.getRequest().setTimeOut(requestTimeOut));
        } else if (response.getRequest() instanceof BoxRequestsPreview.DownloadPreview
                || response.getRequest() instanceof BoxRequestsFile.DownloadThumbnail) {
            // If nothing is displayed yet show the default error, otherwise only notify with a toast
            if (!mThumbnailLoaded && !mPreviewLoaded) {
                super.onBoxRequestError(response);
            } else {
                // Check if the error is due to Internet connection failure
                if (!BoxPreviewUtils.isInternetAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.box_previewsdk_please_check_internet_connection, Toast.LENGTH_LONG).show();
                    return;
                }
                // Check if there is an error from Box (invalid auth, permission denied etc)
                if (response != null) {
                    if (response.getException() instanceof BoxException) {
                        BoxException ex = (BoxException) response.getException();
                        int httpResponseCode = ex.getResponseCode();
                        switch (httpResponseCode) {
                            case HttpURLConnection.HTTP_FORBIDDEN:
                                Toast.makeText(getActivity(), R.string.preview_unauthorized, Toast.LENGTH_LONG).show();
                                break;
                            // 503 shares the generic unavailable message with every other response
                            // code.
                            case HttpURLConnection.HTTP_UNAVAILABLE:
                            default:
                                Toast.makeText(getActivity(), R.string.preview_unavailable, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // return unavailable as default
                        Toast.makeText(getActivity(), R.string.preview_unavailable, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    }

    /**
     * Display the item from the cache - if the preview file is available display it scaled
     * to the device's resolution. If not, display the thumbnail. If none is found, just don't display anything.
     */
    protected void displayFromCache(final PreviewStorage storage, final BoxFile file) {
        // Cache entries are looked up by name and SHA-1, so a file missing either cannot be found
        // and nothing is shown.
        if (SdkUtils.isBlank(file.getName()) || SdkUtils.isBlank(file.getSha1())) {
            return;
        }

        cacheTask = new AsyncTask<Void, Void, ConvertedImageHolder>() {
            @Override
            protected ConvertedImageHolder doInBackground(Void... voids) {
                // Application is null if the fragment is detached; building the drawable then
                // throws a NullPointerException, which is caught below and yields an empty holder.
                Application application = (getActivity() == null ? null : getActivity().getApplication());
                try {
                    // A zero-length cached preview counts as absent, so the code falls back to the
                    // thumbnail.
                    if ((storage.getCachedPreviewFile(file, null) != null) && (storage.getCachedPreviewFile(file, null)).length() > 0) {
                        byte[] byteArray = BoxPreviewUtils.toByteArray(storage.getCachedPreview(file));

                        //scale the bitmap according to the resolution of the device
                        byte[] newByteArray = BoxPreviewUtils.scaleBitmapBytes(getContext(), byteArray);

                        BitmapDrawable drawable = new BitmapDrawable(application.getResources(),  BitmapFactory.decodeByteArray(newByteArray, 0, newByteArray.length));
                        return new ConvertedImageHolder(drawable, false);
                    } else {
                        InputStream cachePreview = null;

                        // The sized thumbnail written by getCacheThumbnailRequest is preferred
                        // over an unsized one.
                        if (storage.isThumbnailFilePresent(file, Integer.toString(THUMBNAIL_MIN_WIDTH))) {
                            cachePreview = storage.getCachedThumbnail(file,Integer.toString(THUMBNAIL_MIN_WIDTH));
                        } else if (storage.isThumbnailFilePresent(file, null)) {
                            cachePreview = storage.getCachedThumbnail(file);
                        }

                        if (cachePreview != null) {
                            byte[] byteArray = BoxPreviewUtils.toByteArray(cachePreview);

                            BitmapDrawable drawable = new BitmapDrawable(application.getResources(), BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
                            return new ConvertedImageHolder(drawable, true);
                        }
                    }
                } catch (IOException e) {
                    BoxLogUtils.e("BoxPreviewImageFragment", "displayFromCache", e);
                } catch (NullPointerException e) {
                    BoxLogUtils.e("BoxPreviewImageFragment", "displayFromCache", e);
                }
                // even if nothing returned, create empty holder
                return new ConvertedImageHolder(null, false);
            }

            @Override
            protected void onPostExecute(ConvertedImageHolder result) {
                 if (result == null) {
                     return;
                 }
                 // display whatever was found in the cache
                 if (result.drawable != null) {
                     // Anything that is not the preview is passed as a thumbnail, so
                     // setPreviewImage will not overwrite a preview that is already shown.
                     setPreviewImage(result.drawable, !result.hasPreview);
                 }
                 // if the cache has no preview, download it in the background
                 if (!result.hasPreview && !mPreviewLoaded) {
                     if (getBoxSession() == null) {
                        // Without a session no download can be made, so only the cached image
                        // stays.
                        return;
                    } else {
                         // download the thumbnail too if it is not cached
                         if (!result.hasThumbnail) {
                             // The thumbnail is queued before the preview so a small image can
                             // show while the larger one is still loading.
                             BoxRequestsFile.DownloadThumbnail thumbnailRequest = getCacheThumbnailRequest(getPreviewController(), getBoxFile()).setTimeOut(requestTimeOut);

                             InspectableBoxFutureTask task = new InspectableBoxFutureTask(BoxDownload.class, thumbnailRequest);

                             task.setTag(THUMBNAIL_TAG);
                             checkTasksBeforeExecute(task);
                         }

                         BoxRequestsFile.DownloadThumbnail request = getCachePreviewRequest(getPreviewController(), getBoxFile());
                         request.setTimeOut(requestTimeOut);
                         InspectableBoxFutureTask task = new InspectableBoxFutureTask(BoxDownload.class, request);
                         task.setTag(PREVIEW_TAG);

                         checkTasksBeforeExecute(task);
                    }

                }
            }
        };
        cacheTask.execute();
    }

    @Override
    public void loadContent(BoxExecutor executor, Collection<FutureTask> tasks, PreviewStorage storage) {
        super.loadContent(executor, tasks, storage);
        // immediately show what is in the cache
        displayFromCache(storage, getBoxFile());
    }

    public static BoxRequestsFile.DownloadThumbnail getCachePreviewRequest(PreviewController controller, BoxFile item) {
        // The request is refused when the name has an image extension.
        if (item == null || !(item instanceof BoxFile) || SdkUtils.isBlank(item.getId()) || MimeTypeHelper.isImageExtension(item.getName())) {
            throw new IllegalArgumentException("Invalid item to cache image preview. Must provide a BoxFile with a valid image extension");
        }

        if (controller == null || controller.getSession() == null || controller.getSession().getAuthInfo() == null) {
            throw new IllegalArgumentException("A valid BoxSession must be provided to cache image preview");
        }

        // request a larger image in JPG format for the preview
        return controller.getApiPreview()
                .getDownloadThumbnailRequest(controller.getStorage().createPreviewOutputStream(item), item.getId())
                .setMinSize(PREVIEW_MIN_WIDTH)
                .setFormat(BoxRequestsFile.DownloadThumbnail.Format.JPG);
    }

    public static BoxRequestsFile.DownloadThumbnail getCacheThumbnailRequest(PreviewController controller, BoxFile item) {
        if (item == null || SdkUtils.isBlank(item.getId()) || MimeTypeHelper.isImageExtension(item.getName())) {
            throw new IllegalArgumentException("Invalid item to cache image thumbnail. Must provide a BoxFile with a valid image extension");
        }

        if (controller == null || controller.getSession() == null || controller.getSession().getAuthInfo() == null) {
            throw new IllegalArgumentException("A valid BoxSession must be provided to cache image thumbnail");
        }

        // request a small thumbnail to show something as quickly as possible
        return controller.getApiPreview()
                .getDownloadThumbnailRequest(controller.getStorage().createThumbnailOutputStream(item, Integer.toString(THUMBNAIL_MIN_WIDTH)), item.getId())
                .setMinSize(THUMBNAIL_MIN_WIDTH)
                .setFormat(BoxRequestsFile.DownloadThumbnail.Format.JPG);
    }

    @Override
    protected void restartDownload() {
        super.restartDownload();

        if (previewImageView != null) {
            hideError();
            previewImageView.setVisibility(View.VISIBLE);
            photoAttacher.update();
        }
    }

    @Override
    protected void showUnavailable(String message){
        super.showUnavailable(message);

        if (previewImageView != null){
            previewImageView.setVisibility(View.INVISIBLE);
            photoAttacher.update();
        }
    }

    /**
     * Set the preview image to the given drawable. This uses a PhotoviewAttacher so the image can be zoomed.
     *
     * @param bitmap bitmap to display in the preview
     * @param thumbnail true if the image is the thumbnail rather than the preview image
     */
    public void setPreviewImage(BitmapDrawable bitmap, boolean thumbnail) {
        if (getActivity() == null){
            return;
        }
        // show the thumbnail only while the preview has not been loaded
        if (thumbnail && !mPreviewLoaded) {
            hideError();
            previewImageView.setImageDrawable(bitmap);
            previewImageView.setVisibility(View.VISIBLE);
            photoAttacher.update();
            mThumbnailLoaded = true;
        // show the preview, or an error if it could not be decoded
        } else {
            // A drawable whose bytes could not be decoded holds a null bitmap; it is shown as
            // unavailable but still counts as the loaded preview, so no later thumbnail replaces
            // the message.
            if (bitmap.getBitmap() == null) {
                showUnavailable("");
            } else {
                hideError();
                previewImageView.setImageDrawable(bitmap);
                previewImageView.setVisibility(View.VISIBLE);
            }
            photoAttacher.update();
            mPreviewLoaded = true;
        }

        hideProgress();
        // The tap listener is set again on each call.
        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                BoxPreviewFragment.Listener listener = mController.getFragmentListener();
                if (listener != null) {
                    listener.onFragmentTapped();
                }
            }
        });
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = super.getIntentFilter();
        // Also react to broadcasts announcing a fetched file thumbnail.
        intentFilter.addAction("com.box.androidsdk.preview.FETCHED_FILE_THUMBNAIL");
        return intentFilter;
    }
}
