package com.box.androidsdk.preview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ui.BoxTransferProgressBar;

import java.util.ArrayList;

/**
 * Page for a file that has no preview: it says that no preview is available. Its default views,
 * the progress bar ({@code R.id.box_previewsdk_progress_bar}) and the error message
 * ({@code R.id.error_message}), also serve the pages that extend it, whose layouts hold them too
 * and which set them up with {@link #initDefaultViews}.
 */
public class BoxPreviewDefaultFragment extends BoxPreviewFragment {

    /**
     * This list is shared by every instance. Pages that need more views shown with the error
     * override getVisibleViews.
     */
    private static final ArrayList<Integer> visibleViewIds = new ArrayList<Integer>();

    static {
        visibleViewIds.add(R.id.error_message);
    }

    protected boolean mIsErrorShowing = false;

    private View mDefaultRoot;
    private BoxTransferProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_previewsdk_default_fragment, container, false);
        initDefaultViews(view, savedInstanceState);
        // This must come after initDefaultViews, which hides the error and shows the progress.
        showError(getResources().getString(R.string.preview_unavailable));
        return view;
    }

    /**
     * Finds the default views in the page's root view, shows the progress and hides the error.
     */
    protected void initDefaultViews(View root, Bundle savedInstanceState) {
        // The root is set first, so the hideError below can find the error views.
        mDefaultRoot = root;
        mProgressBar = (BoxTransferProgressBar) root.findViewById(R.id.box_previewsdk_progress_bar);
        hideError();
        showProgress();
    }

    /**
     * @return the progress bar of the page
     */
    /**
     * Tells the fragment listener that the page was tapped (the activity toggles its toolbar).
     */
    protected final View.OnClickListener mTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no controller yet, a tap does nothing.
            Listener listener = mController == null ? null : mController.getFragmentListener();
            if (listener != null) {
                listener.onFragmentTapped();
            }
        }
    };

    protected BoxTransferProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * @return the ids of the views shown with an error
     */
    protected ArrayList<Integer> getVisibleViews() {
        return visibleViewIds;
    }

    protected void showProgress() {
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.GONE);
        }
    }

    @Override
    protected void showUnavailable(String unavailableString) {
        showError(unavailableString);
    }

    protected void hideError() {
        mIsErrorShowing = false;
        setErrorViewsVisibility(View.GONE);
    }

    private void showError(String message) {
        mIsErrorShowing = true;
        // The progress is hidden so that the error does not show under a spinner.
        hideProgress();
        if (mDefaultRoot != null) {
            View messageView = mDefaultRoot.findViewById(R.id.error_message);
            // The instanceof test also covers a layout without the message view.
            if (messageView instanceof TextView) {
                ((TextView) messageView).setText(message);
            }
        }
        setErrorViewsVisibility(View.VISIBLE);
    }

    private void setErrorViewsVisibility(int visibility) {
        // Before onCreateView or after onDestroyView nothing is changed, but mIsErrorShowing is
        // still updated.
        if (mDefaultRoot == null) {
            return;
        }
        for (Integer id : getVisibleViews()) {
            View view = mDefaultRoot.findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    protected void onBoxRequestError(BoxResponse response) {
        // Offline failures get the network message instead of the unavailable message.
        if (!BoxPreviewUtils.isInternetAvailable(getActivity())) {
            showNetworkUnavailable();
        } else {
            showUnavailable(getResources().getString(R.string.preview_unavailable));
        }
    }

    @Override
    protected void onBoxRequestSuccess(BoxResponse response) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped so a destroyed view is not kept. The show and hide calls
        // after this do nothing.
        mDefaultRoot = null;
        mProgressBar = null;
    }
}
