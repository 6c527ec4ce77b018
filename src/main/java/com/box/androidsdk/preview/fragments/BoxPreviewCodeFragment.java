/*
 * Shows a code or text file's text from the preview cache. Both loadContent and a successful
 * whole-file download lead to displayText, which reads the cached bytes off the main thread and
 * decodes them as UTF-8. When nothing is cached, onPostExecute queues a download into the cache
 * through checkTasksBeforeExecute. When that download succeeds, onBoxRequestSuccess calls
 * displayText again to read the cache.
 */
package com.box.androidsdk.preview.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.concurrent.FutureTask;

/**
 * Shows the text of a code or plain text file in a scrollable monospace view. The file is
 * downloaded whole into the preview cache and read from there.
 */
public class BoxPreviewCodeFragment extends BoxPreviewDefaultFragment {

    TextView codeTextView;
    /**
     * Holds the read last started by displayText, so that onDestroy can cancel it.
     */
    AsyncTask<Void, Void, String> readTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_previewsdk_code_fragment, container, false);
        initDefaultViews(view, savedInstanceState);
        codeTextView = (TextView) view.findViewById(R.id.preview_code);
        BoxPreviewUtils.padBelowStatusBar(codeTextView);
        codeTextView.setOnClickListener(mTapListener);
        return view;
    }

    @Override
    public void onDestroy() {
        if (readTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so a read that ends after
            // destruction never touches the views.
            readTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void loadContent(BoxExecutor executor, Collection<FutureTask> tasks, PreviewStorage storage) {
        super.loadContent(executor, tasks, storage);
        displayText(storage, getBoxFile());
    }

    @Override
    protected void onBoxRequestSuccess(BoxResponse response) {
        // Only the whole-file download written into the cache triggers a new read; any other
        // successful response is ignored.
        if (response.getResult() instanceof BoxDownload && response.getRequest() instanceof BoxRequestsFile.DownloadFile) {
            displayText(mController.getStorage(), getBoxFile());
        }
    }

    /**
     * Shows the cached file's text. Without a cached copy the file is downloaded into the cache;
     * a download that has already succeeded and left nothing was an empty file.
     */
    protected void displayText(final PreviewStorage storage, final BoxFile file) {
        // Cache entries are keyed by id and SHA-1, so a file missing them cannot be cached yet.
        if (SdkUtils.isBlank(file.getId()) || SdkUtils.isBlank(file.getSha1())) {
            return;
        }
        readTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                byte[] bytes = BoxPreviewUtils.toByteArray(storage.getCachedPreview(file));
                // A null byte array means no cached copy, and it stays null so that onPostExecute
                // starts a download instead of showing empty text.
                return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
            }

            @Override
            protected void onPostExecute(String text) {
                // The fragment may have been detached while the read ran; its views and controller
                // are then left alone.
                if (getActivity() == null) {
                    return;
                }
                // With no session nothing can be fetched, so the page stays as it is.
                if (text == null && getBoxSession() != null) {
                    showProgress();
                    BoxRequestsFile.DownloadFile request = getPreviewController().getApiPreview()
                            .getDownloadRequest(storage.createPreviewOutputStream(file), file.getId());
                    BoxResponse<BoxDownload> done = checkTasksBeforeExecute(BoxDownload.class, request);
                    // A successful finished response while the cache is still empty means the
                    // download ran and wrote nothing. The text becomes blank instead of queuing
                    // the same download again.
                    if (done != null && done.isSuccess()) {
                        text = "";
                    }
                }
                // While a download is pending the text stays null and the progress stays shown
                // until onBoxRequestSuccess reads the cache again.
                if (text != null) {
                    hideError();
                    hideProgress();
                    codeTextView.setText(text);
                    codeTextView.setVisibility(View.VISIBLE);
                    mPreviewLoaded = true;
                }
            }
        };
        readTask.execute();
    }

    @Override
    protected void showUnavailable(String message) {
        super.showUnavailable(message);
        // codeTextView is null until onCreateView has run.
        if (codeTextView != null) {
            codeTextView.setVisibility(View.GONE);
        }
    }
}
