/*
 * Shows a GIF in a WebView by wrapping it in a small HTML page with a single img tag. displayImage
 * runs a background task that looks in the cache first for the full downloaded file, which it uses
 * as a file URL, and then for the thumbnail, which it base64-encodes. Whatever is found is
 * rendered, and if the full file is not yet shown, downloads are queued for the thumbnail (if
 * missing) and the file. Each successful download calls displayImage again, so the view moves from
 * the thumbnail to the full GIF. mPreviewLoaded, set once the full file is shown, stops further
 * downloads, and timed-out requests are retried with a doubled timeout.
 */
package com.box.androidsdk.preview.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.BoxRequestsPreview;
import com.box.androidsdk.preview.ext.MimeTypeHelper;

import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.concurrent.FutureTask;

/**
 * Renders and loads gifs into a webView.
 *
 */
public class BoxPreviewGifFragment extends BoxPreviewDefaultFragment {

    WebView webView;

    /**
     * The most recent cache lookup; each displayImage call replaces it with a new task.
     */
    AsyncTask<Void, Void, ConvertedImageHolder> convertTask;

    /**
     * Request timeout in milliseconds, shared by every download this fragment queues and doubled
     * after each socket timeout.
     */
    private int timeOut = 2000;
    public static final int THUMBNAIL_MIN_WIDTH = 256;

    /**
     * Y position of the last ACTION_DOWN, used to tell a vertical drag from a tap.
     */
    private float touchStartY = 0;
    private boolean isScrolling = false;

    private static final String HTML_PREFIX = "\"<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\"/>" +
            "</head><style type=\"text/css\">html, body, #wrapper {height:100%;width: 100%;margin: 0;padding: 0;}" +
            "\" +\n#wrapper td {vertical-align: middle; text-align: centre;}img {width: 100%;}</style><body>" +
            "<script>function onError() { window.location = \"http://error.example\"; }</script>" +
            "<table id=\"wrapper\"><tr><td>";
    private static final String IMG_TAG_PREFIX = "<img onerror=\"onError()\" src=\"";
    private static final String HTML_SUFFIX = "\"/></td></tr></table></body></html>";
    private static final String BASE64_GIF_PREFIX = "data:image/gif;base64,";

    private static final String MIME_TYPE_HTML = "text/html";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_previewsdk_webimage_fragment, container, false);
        initDefaultViews(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.preview_gif);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // The page's img onerror handler changes window.location, so any navigation is treated as
        // a failed image load and is blocked by returning true.
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                OnErrorLoadingImage();
                return true;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent me) {
                // A tap is reported only if the finger did not move more than 100 pixels
                // vertically since it went down; a drag sets isScrolling, and the next ACTION_UP
                // clears it instead of reporting a tap.
                Listener fragmentListener = BoxPreviewGifFragment.this.mController.getFragmentListener();
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    if (isScrolling) {
                        isScrolling = false;
                        // Do not process even if there is a fragment listener
                    } else if (fragmentListener != null) {
                        fragmentListener.onFragmentTapped();
                    }
                }
                if (me.getAction() == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(touchStartY - me.getY()) > 100) {
                        isScrolling = true;
                    }
                }
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = me.getY();
                }

                // Don't consume any touches
                return false;
            }
        });

        // Consuming long clicks suppresses the WebView's text selection and context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.setLongClickable(false);
        // Stays hidden until setGifWebView has content to show.
        webView.setVisibility(View.INVISIBLE);

        // render the webview in software mode
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return view;
    }

    @Override
    protected void onBoxRequestSuccess(BoxResponse response) {
        // Only finished thumbnail or file downloads trigger a redisplay, which now finds the new
        // content in the cache.
        if (response.getResult() instanceof BoxDownload) {
            if (response.getRequest() instanceof BoxRequestsFile.DownloadThumbnail || response.getRequest() instanceof BoxRequestsFile.DownloadFile) {
                displayImage(mController.getStorage(), getBoxFile());
            }
        }
    }

    @Override
    protected void onBoxRequestError(BoxResponse response) {
        // Timeouts retry the same request with a doubled timeout while it is below 90000 ms: 2000
        // becomes 4000, 8000, 16000, 32000, 64000 and then 128000, so there are at most six
        // retries. Other errors go to the superclass only for DownloadPreview requests; for other
        // request types they are not passed on.
        if (response != null && response.getException() instanceof BoxException
                && response.getException().getCause() instanceof SocketTimeoutException && timeOut < 90000) {
            timeOut *=2;
            checkTasksBeforeExecute(BoxDownload.class, response.getRequest().setTimeOut(timeOut));
        } else if (response != null && response.getRequest() instanceof BoxRequestsPreview.DownloadPreview) {
            super.onBoxRequestError(response);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadContent(BoxExecutor executor, Collection<FutureTask> tasks, PreviewStorage storage) {
        // After the superclass queues its work, cached content is displayed at once.
        super.loadContent(executor, tasks, storage);
        displayImage(storage, getBoxFile());
    }


    /**
     * Hides the WebView and shows the unavailable message. The work is posted to the UI thread so
     * this can be called from the WebViewClient callback. Nothing happens once the fragment is
     * detached.
     */
    public void OnErrorLoadingImage() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                showUnavailable(getResources().getString(R.string.preview_unavailable));
            }
        });
    }

    protected void displayImage(final PreviewStorage storage, final BoxFile file) {

        convertTask = new AsyncTask<Void, Void, ConvertedImageHolder>() {
            @Override
            protected ConvertedImageHolder doInBackground(Void... voids) {
                // With no activity, the task returns null and onPostExecute does nothing.
                Application app = getActivity() == null ? null : getActivity().getApplication();
                if (app == null) {
                    return null;
                }
                // An empty cached file counts as missing. The cached full file takes priority over
                // the thumbnail and is marked hasPreview, so no downloads follow.
                boolean hasCachedImage = storage.getCachedPreviewFile(file, null) != null && storage.getCachedPreviewFile(file, null).length() > 0;
                if (hasCachedImage) {
                    String thisLocation = "file:///" + storage.getCachedPreviewFile(file, null).getAbsolutePath();
                    return new ConvertedImageHolder(thisLocation);
                }

                // The thumbnail is looked up under the width key "256", the same key
                // getCacheThumbnailRequest writes under.
                byte[] fileBytes = BoxPreviewUtils.toByteArray(storage.getCachedThumbnail(file, Integer.toString(THUMBNAIL_MIN_WIDTH)));

                if (fileBytes != null && fileBytes.length != 0) {
                    String base64encodedbytes = Base64.encodeToString(fileBytes, Base64.DEFAULT);
                    // The holder carries raw base64; setGifWebView adds the data URI prefix
                    // because hasThumbnail is true.
                    ConvertedImageHolder holder = new ConvertedImageHolder(base64encodedbytes);
                    holder.hasPreview = false;
                    holder.hasThumbnail = true;
                    return holder;
                }
                // Nothing is cached: with a null drawable both flags stay false and gifLocation is
                // null, so nothing is rendered and both downloads are queued.
                return new ConvertedImageHolder(null, false);

            }

            @Override
            protected void onPostExecute(ConvertedImageHolder holder) {
                if (holder == null) {
                    return;
                }

                if (holder.gifLocation != null) {
                    setGifWebView(holder.gifLocation, holder.hasThumbnail);
                }
                // Downloads are skipped once the full file is in the holder or has already been
                // shown.
                if (!(holder.hasPreview) && !(mPreviewLoaded)) {
                    BoxSession session = getBoxSession();
                    if (session == null) {
                        return;
                    }

                    // The thumbnail is fetched only when none was cached; the full file is always
                    // requested on this path.
                    if (!(holder.hasThumbnail)) {
                        BoxRequestsFile.DownloadThumbnail thumbRequest = getCacheThumbnailRequest(session, getBoxFile(), storage, getPreviewController().getApiPreview());
                        thumbRequest.setTimeOut(timeOut);
                        checkTasksBeforeExecute(BoxDownload.class, thumbRequest);
                    }

                    BoxRequestsFile.DownloadFile fileRequest = getCacheGifFileRequest(session, getBoxFile(), storage, getPreviewController().getApiPreview());
                    fileRequest.setTimeOut(timeOut);
                    checkTasksBeforeExecute(BoxDownload.class, fileRequest);
                }
            }

        };
        convertTask.execute();
    }

    /**
     * Carries one lookup result from the background task to the UI thread. hasPreview means
     * gifLocation is a file URL to the full GIF, and hasThumbnail means gifLocation is base64
     * thumbnail data.
     */
    public class ConvertedImageHolder {

        protected BitmapDrawable drawable;
        protected boolean hasThumbnail;
        protected boolean hasPreview;
        protected String gifLocation;

        public ConvertedImageHolder(BitmapDrawable drawable, boolean fromThumbnail) {
            this.drawable = drawable;
            // With a null drawable neither flag is set, so both stay false.
            if (drawable != null) {
                hasThumbnail = fromThumbnail;
                hasPreview = !(hasThumbnail);
            }
        }

        /**
         * Always marks the result as a full preview; the thumbnail path resets the flags after
         * construction.
         */
        public ConvertedImageHolder(String location) {
            gifLocation = location;
            hasPreview = true;
        }
    }

    /**
     * Builds a request that streams a JPG thumbnail, at least 256 pixels wide, into the storage's
     * thumbnail slot. The file must be non-null, have a non-blank id, and have a name that
     * MimeTypeHelper.isImageExtension rejects. The session must carry auth info. Otherwise
     * IllegalArgumentException is thrown.
     */
    public static BoxRequestsFile.DownloadThumbnail getCacheThumbnailRequest(BoxSession session, BoxFile boxFileInfo, PreviewStorage dataport, BoxApiPreview previewAPI) {
        if (boxFileInfo != null && !SdkUtils.isBlank(boxFileInfo.getId()) && !MimeTypeHelper.isImageExtension(boxFileInfo.getName())) {
            if (session == null || session.getAuthInfo() == null) {
                throw new IllegalArgumentException("A valid BoxSession must be provided to cache image thumbnail");
            }
            BoxRequestsFile.DownloadThumbnail thumbRequest = previewAPI.getDownloadThumbnailRequest(dataport.createThumbnailOutputStream(boxFileInfo, Integer.toString(THUMBNAIL_MIN_WIDTH)), boxFileInfo.getId()).setMinSize(THUMBNAIL_MIN_WIDTH).setFormat(BoxRequestsFile.DownloadThumbnail.Format.JPG);
            return thumbRequest;
        }
        throw new IllegalArgumentException("Invalid item to cache image thumbnail. Must provide a BoxFile with a valid image extension");

    }

    /**
     * Same preconditions and exceptions as getCacheThumbnailRequest, but the whole file is
     * downloaded into the storage's preview output stream, where getCachedPreviewFile finds it
     * later.
     */
    public static BoxRequestsFile.DownloadFile getCacheGifFileRequest(BoxSession session, BoxFile boxFileInfo, PreviewStorage dataport, BoxApiPreview previewAPI) {
        if (boxFileInfo != null && !SdkUtils.isBlank(boxFileInfo.getId()) && !MimeTypeHelper.isImageExtension(boxFileInfo.getName())) {
            if (session == null || session.getAuthInfo() == null) {
                throw new IllegalArgumentException("A valid BoxSession must be provided to cache image thumbnail");
            }
            BoxRequestsFile.DownloadFile downloadRequest = previewAPI.getDownloadRequest(dataport.createPreviewOutputStream(boxFileInfo), boxFileInfo.getId());
            return downloadRequest;
        }
        throw new IllegalArgumentException("Invalid item to cache image thumbnail. Must provide a BoxFile with a valid image extension");
    }


    /**
     * The location is either a file URL or, when hasThumbnail is true, raw base64 that needs the
     * GIF data URI prefix. With a null base URL, the page only loads what the img tag points to.
     */
    public void setGifWebView(String location, boolean hasThumbnail) {
        StringBuilder html = new StringBuilder();

        html.append(HTML_PREFIX);
        html.append(IMG_TAG_PREFIX);

        if (hasThumbnail) {
            html.append(BASE64_GIF_PREFIX);
        }

        html.append(location);
        html.append(HTML_SUFFIX);
        webView.loadDataWithBaseURL(null, html.toString(), MIME_TYPE_HTML, null, null);
        webView.setVisibility(View.VISIBLE);
        hideProgress();

        // Only the full file marks the preview as loaded; a thumbnail leaves later displayImage
        // calls free to request the file.
        if (!hasThumbnail) {
            mPreviewLoaded = true;
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // let the superclass add any filters to an intent filter that will be attached to the broadcast receiver
        IntentFilter intentFilter = super.getIntentFilter();
        // Adds the broadcast actions for fetched thumbnails and GIFs to the receiver's filter.
        intentFilter.addAction("com.box.androidsdk.preview.FETCHED_FILE_THUMBNAIL");
        intentFilter.addAction("com.box.androidsdk.preview.FETCHED_FILE_GIF");
        return intentFilter;
    }
}
