package com.box.androidsdk.preview.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.BoxRequestsPreview;
import com.box.androidsdk.preview.ext.InspectableBoxFutureTask;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.FutureTask;

/**
 * Shows a DICOM file as the images of its preview, one image of its stack at a time. The images
 * are downloaded as preview pages into the preview cache. The brightness of the shown image, the
 * image of the stack and a worklist panel describing what is shown can be changed.
 */
public class BoxPreviewDicomFragment extends BoxPreviewDefaultFragment {

    /**
     * Brightness steps gone through by changeBrightness, as factors on the image's colours.
     */
    static final float[] BRIGHTNESS_LEVELS = {1f, 1.25f, 1.5f, 0.75f};

    ImageView dicomImageView;
    TextView worklistView;
    AsyncTask<Void, Void, Bitmap> decodeTask;

    /** The image of the stack shown, from 1. */
    int mStackIndex = 1;
    /**
     * This indexes BRIGHTNESS_LEVELS. 0 is the factor 1, which means no filter.
     */
    int mBrightnessLevel = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_previewsdk_dicom_fragment, container, false);
        initDefaultViews(view, savedInstanceState);
        dicomImageView = (ImageView) view.findViewById(R.id.preview_dicom_image);
        worklistView = (TextView) view.findViewById(R.id.preview_dicom_worklist);
        dicomImageView.setOnClickListener(mTapListener);
        return view;
    }

    @Override
    public void onDestroy() {
        // A cancelled decode skips onPostExecute, so it cannot touch the views of a destroyed
        // page.
        if (decodeTask != null) {
            decodeTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void loadContent(BoxExecutor executor, Collection<FutureTask> tasks, PreviewStorage storage) {
        super.loadContent(executor, tasks, storage);
        displayImage(storage, getBoxFile());
    }

    /**
     * Reported loaded only while it is the page shown (the pager also loads its neighbours), so
     * the DICOM menu acts on the page shown.
     */
    @Override
    protected void notifyFragmentLoaded() {
        // The pager also loads the pages next to the shown one, so those are not reported as
        // loaded.
        if (getUserVisibleHint()) {
            super.notifyFragmentLoaded();
        }
    }

    @Override
    protected void onBoxRequestSuccess(BoxResponse response) {
        if (response.getResult() instanceof BoxDownload && response.getRequest() instanceof BoxRequestsPreview.DownloadPreview) {
            displayImage(mController.getStorage(), getBoxFile());
        }
    }

    @Override
    protected void onBoxRequestError(BoxResponse response) {
        // Any failed page download past the first image is taken as the end of the stack, not only
        // a 404. At image 1 the error falls through to the default handling, so the reset cannot
        // repeat forever.
        if (response != null && response.getRequest() instanceof BoxRequestsPreview.DownloadPreview && mStackIndex > 1) {
            // Past the stack's last image: go back to its first.
            mStackIndex = 1;
            displayImage(mController.getStorage(), getBoxFile());
            return;
        }
        super.onBoxRequestError(response);
    }

    /**
     * Steps the brightness of the shown image to the next level, back to normal after the last.
     */
    public void changeBrightness() {
        // The levels cycle 0, 1, 2, 3, 0, giving the factors 1, 1.25, 1.5, 0.75, then back to 1.
        mBrightnessLevel = (mBrightnessLevel + 1) % BRIGHTNESS_LEVELS.length;
        applyBrightness();
    }

    /**
     * Shows the next image of the stack, or its first after the last.
     */
    public void changeStack() {
        if (mController == null) {
            return;
        }
        // There is no upper bound here. Stepping past the last image makes its download fail, and
        // onBoxRequestError goes back to 1.
        mStackIndex++;
        displayImage(mController.getStorage(), getBoxFile());
    }

    /**
     * Shows or hides the worklist panel: the file and the image of the stack shown.
     */
    public void toggleWorklist() {
        if (worklistView == null) {
            return;
        }
        if (worklistView.getVisibility() == View.VISIBLE) {
            worklistView.setVisibility(View.GONE);
        } else {
            updateWorklist();
            worklistView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateWorklist() {
        if (worklistView != null) {
            worklistView.setText(getString(R.string.box_previewsdk_dicom_worklist_entry, getBoxFile().getName(), mStackIndex));
        }
    }

    protected void applyBrightness() {
        if (dicomImageView == null) {
            return;
        }
        float level = BRIGHTNESS_LEVELS[mBrightnessLevel];
        // At level 1 the filter is cleared rather than set to an identity matrix.
        if (level == 1f) {
            dicomImageView.clearColorFilter();
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Only the red, green and blue channels are scaled, and results are clamped to 255. At
            // 1.25, a channel of 200 becomes 250 and a channel of 220 becomes 255.
            matrix.setScale(level, level, level, 1f);
            dicomImageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    /**
     * The cache key of a stack image's preview page.
     */
    protected String getStackKey(int stackIndex) {
        // For stack image 3 the key is "page3". Both the cache read and the download's output use
        // this key, so they must agree.
        return "page" + stackIndex;
    }

    /**
     * Shows the cached image of the current stack index. Without a cached copy it is downloaded
     * as a preview page; a copy that does not decode shows the unavailable message.
     */
    protected void displayImage(final PreviewStorage storage, final BoxFile file) {
        // Cache entries are keyed by id and SHA-1, so a file missing them cannot be cached yet.
        if (SdkUtils.isBlank(file.getId()) || SdkUtils.isBlank(file.getSha1())) {
            return;
        }
        // The index is captured so that a changeStack during decoding cannot put this image under
        // another index. onPostExecute checks it.
        final int stackIndex = mStackIndex;
        final File cached = storage.getCachedPreviewFile(file, getStackKey(stackIndex));
        // The previous decode is cancelled so that its bitmap never replaces the newer one.
        if (decodeTask != null) {
            decodeTask.cancel(true);
        }
        decodeTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // A missing file also has length 0, so an absent or empty cache entry is not
                // decoded and leads to a download.
                return cached.length() == 0 ? null : BitmapFactory.decodeFile(cached.getPath());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (getActivity() == null || stackIndex != mStackIndex) {
                    return;
                }
                if (bitmap != null) {
                    hideError();
                    hideProgress();
                    dicomImageView.setImageBitmap(bitmap);
                    dicomImageView.setVisibility(View.VISIBLE);
                    applyBrightness();
                    updateWorklist();
                    mPreviewLoaded = true;
                    return;
                }
                // The cache holds bytes that do not decode, so downloading again would give the
                // same result.
                if (cached.length() > 0) {
                    // What was fetched does not decode.
                    showUnavailable(getResources().getString(R.string.preview_unavailable));
                    return;
                }
                // Without a session nothing can be downloaded.
                if (getBoxSession() == null) {
                    return;
                }
                showProgress();
                // The stack image is fetched as that preview page, in PNG, at least 1024 pixels on
                // its larger side.
                BoxRequestsPreview.DownloadPreview request = getPreviewController().getApiPreview()
                        .getDownloadPreviewRequest(storage.createPreviewOutputStream(file, getStackKey(stackIndex)),
                                file.getId(), BoxApiPreview.Extensions.PNG)
                        .setPage(stackIndex)
                        .setMinSize(BoxRequestsPreview.DownloadPreview.SIZE_1024);
                InspectableBoxFutureTask task = new InspectableBoxFutureTask(BoxDownload.class, request);
                // One task per stack image, so the answer for one image is not taken for another.
                task.setTag(getStackKey(stackIndex));
                BoxResponse<BoxDownload> done = checkTasksBeforeExecute(task);
                if (done != null && done.isSuccess()) {
                    // Fetched already, yet nothing was written.
                    showUnavailable(getResources().getString(R.string.preview_unavailable));
                }
            }
        };
        decodeTask.execute();
    }

    @Override
    protected void showUnavailable(String message) {
        super.showUnavailable(message);
        if (dicomImageView != null) {
            // INVISIBLE keeps the image's space in the layout, unlike GONE.
            dicomImageView.setVisibility(View.INVISIBLE);
        }
    }
}
