/*
 * Previews one Box file at a pager position and serves as the base for the type-specific preview
 * fragments. On creation it restores the position and file from its arguments or saved state. Once
 * a controller is present, loadContent compares cached metadata with the current file and may
 * fetch fresh file info. Tasks run through the controller and are filed by position. When
 * onTaskCompleted is handed a finished file-info task, it caches the result and reloads content if
 * the sha1 changed. Visibility changes from onResume and setUserVisibleHint go to the controller's
 * Listener, and local broadcasts received between onResume and onPause reach handleMessage.
 */
package com.box.androidsdk.preview.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.InspectableBoxFutureTask;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.messages.BoxPreviewMessage;
import com.box.androidsdk.preview.player.BoxMediaControls;
import com.pspdfkit.listeners.DocumentListener;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

/**
 * Preview Fragment to display {@code BoxFile} for preview
 */
public abstract class BoxPreviewFragment extends Fragment implements BoxExecutor {

    /**
     * These keys are shared by the arguments bundle built in createInstance and the saved instance
     * state, so both restore paths read the same values.
     */
    public static final String EXTRA_POSITION = "extraPosition";
    public static final String EXTRA_BOX_ITEM = "extraBoxItem";
    public static final String EXTRA_PREVIEW_LOADED = "extraPreviewLoaded";
    public static final String EXTRA_THUMBNAIL_LOADED = "extraThumbnailLoaded";
    public static final String TAG = BoxPreviewFragment.class.getName();
    private BoxFile mBoxFile;
    /**
     * Stays -1 until onCreate runs; the controller files and looks up this fragment's tasks under
     * this position.
     */
    protected int mPosition = -1;

    protected BoxPreviewController mController;
    /**
     * Stops setPreviewController from starting a second load. onResume sets it true when a
     * controller exists and false otherwise, so a controller set later still triggers a load.
     */
    private boolean contentLoadRequested = false;
    /**
     * Stays false until content has been loaded from cached or fetched info; until then the first
     * fetched file info counts as a change and forces a reload.
     */
    private boolean fileInfoLoaded = false;
    /**
     * Survives recreation through saved state; while true, loadContent does not show the
     * network-unavailable message when offline.
     */
    protected boolean mPreviewLoaded = false;
    protected boolean mThumbnailLoaded = false;

    public interface BoxPreviewController extends PreviewController {
        Listener getFragmentListener();
        void execute(Runnable runnable);
        void execute(FutureTask futureTask, int position, String itemId);
        Collection<FutureTask> getTasks(int position);
        DocumentListener getDocumentListener();
        BoxMediaControls.MediaListener getMediaListener();
    }

    /**
     * Callbacks for preview fragment events
     */
    public interface Listener {
        /**
         * Call back when the fragment becomes visible
         *
         * @param fragment Fragment
         */
        void onFragmentVisible(BoxPreviewFragment fragment);


        /**
         * Call back when the fragment is being loaded
         *
         * @param fragment Fragment
         */
        void onFragmentLoaded(BoxPreviewFragment fragment);

        /**
         * Call back when the fragment is being unloaded
         *
         * @param fragment Fragment
         */
        void onFragmentUnloaded(BoxPreviewFragment fragment);

        /**
         * Notify activity a fragment tapped event occurs
         */
        void onFragmentTapped();

        /**
         * Called when the fragment is being horizontally or vertically scrolled
         */
        void onFragmentScrolled();

        /**
         * Called when a request fails
         *
         * @param e Exception of the failed request
         */
        void onError(Exception e);
    }

    /**
     * Non-null from the moment a file-info request is issued until restartDownload clears it;
     * while set, loadContent returns early instead of issuing a duplicate fetch.
     */
    private BoxRequestsFile.GetFileInfo fileInfoRequest = null;

    /**
     * Registered in onResume and unregistered in onPause, so messages arrive only while resumed;
     * an Intent that matches the filter but is not a BoxPreviewMessage is ignored.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent instanceof BoxPreviewMessage) {
                handleMessage((BoxPreviewMessage) intent);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh fragment needs the arguments set by createInstance; a recreated one also
        // restores the loaded flags so it does not redo finished work.
        if (savedInstanceState == null) {
            mPosition = getArguments().getInt(EXTRA_POSITION);
            mBoxFile = (BoxFile) getArguments().getSerializable(EXTRA_BOX_ITEM);
        } else {
            mPosition = savedInstanceState.getInt(EXTRA_POSITION);
            mBoxFile = (BoxFile) savedInstanceState.getSerializable(EXTRA_BOX_ITEM);
            mPreviewLoaded = savedInstanceState.getBoolean(EXTRA_PREVIEW_LOADED);
            mThumbnailLoaded = savedInstanceState.getBoolean(EXTRA_THUMBNAIL_LOADED);
        }
    }

    /**
     * Set the controller and load content if not requested yet
     * @param controller
     */
    public void setPreviewController(final BoxPreviewController controller) {
        mController = controller;
        // mBoxFile is still null if the controller arrives before onCreate; in that case nothing
        // loads here, and onResume starts the load instead.
        if (!contentLoadRequested && mBoxFile != null) {
            contentLoadRequested = true;
            loadContent(mController.getStorage());
        }
    }

    public BoxPreviewController getPreviewController() {
        return mController;
    }

    /**
     * Get the current {@code BoxFile}
     *
     * @return Current {@code BoxFile}
     */
    public BoxFile getBoxFile() {
        return mBoxFile;
    }

    /**
     * Get the current BoxSession
     * @return Current BoxSession
     */
    @Nullable
    public BoxSession getBoxSession() {
        // Returns null before a controller is set and after onDetach clears it.
        if (mController != null) {
            return mController.getSession();
        }

        return null;
    }

    protected IntentFilter getIntentFilter() {
        IntentFilter i = new IntentFilter("com.box.androidsdk.preview.FETCHED_FILE_INFO");
        i.addAction("com.box.androidsdk.preview.FETCHED_FILE_PREVIEW");

        return i;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt(EXTRA_POSITION, mPosition);
        outState.putSerializable(EXTRA_BOX_ITEM, mBoxFile);
        outState.putBoolean(EXTRA_PREVIEW_LOADED, mPreviewLoaded);
        outState.putBoolean(EXTRA_THUMBNAIL_LOADED, mThumbnailLoaded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause; registering without that pairing would leak
        // the receiver across pauses.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, getIntentFilter());

        if (mController != null) {
            // Every resume with a controller re-runs loadContent; cached metadata decides whether
            // a network fetch is needed.
            contentLoadRequested = true;
            loadContent(mController.getStorage());
        } else {
            contentLoadRequested = false;
        }

        // Reports visibility once per visible period; fragmentVisible is reset only by a false
        // hint or onDestroy.
        if (getUserVisibleHint() && !fragmentVisible) {
            fragmentVisible = true;
            if (mController != null && mController.getFragmentListener() != null) {
                mController.getFragmentListener().onFragmentVisible(this);
            }
            notifyFragmentLoaded();
        }
    }

    /**
     * True while the fragment has been reported visible and not since hidden or destroyed; it
     * keeps onFragmentVisible from firing twice.
     */
    boolean fragmentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed the hint is only stored, and onResume reports it later.
        if (isResumed()) {
            if (isVisibleToUser && !fragmentVisible) {
                if (mController != null && mController.getFragmentListener() != null) {
                    mController.getFragmentListener().onFragmentVisible(this);
                }
                notifyFragmentLoaded();
                fragmentVisible = true;
            } else if (!isVisibleToUser) {
                notifyFragmentUnloaded();
                fragmentVisible = false;
            } else if (isVisibleToUser && getPreviewController() != null &&
                getPreviewController().getFragmentListener() != null) {
                // Reached when the hint is set true again while already visible: only
                // onFragmentLoaded is sent, not a second onFragmentVisible.
                getPreviewController().getFragmentListener().onFragmentLoaded(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mController != null) {
            // Cancels and clears every task filed under this position so none finishes against a
            // destroyed fragment.
            cancelLoadContent(mController.getTasks(mPosition));
        }
        fragmentVisible = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Dropping the controller here is why the public accessors and execute check it for null.
        mController = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onPause();
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void execute(final FutureTask futureTask) {
        if (mController != null) {
            // Tasks are filed under this fragment's position and file id; without a controller the
            // task is never started.
            mController.execute(futureTask, mPosition, mBoxFile.getId());
        }
    }

    protected void notifyFragmentLoaded() {
        if (mController == null) {
            return;
        }

        Listener fragmentListener = mController.getFragmentListener();
        if (fragmentListener != null) {
            fragmentListener.onFragmentLoaded(this);
        }
    }

    protected void notifyFragmentUnloaded() {
        if (mController == null) {
            return;
        }
        Listener fragmentListener = mController.getFragmentListener();
        if (fragmentListener != null) {
            fragmentListener.onFragmentUnloaded(this);
        }
    }

    protected void handleMessage(BoxPreviewMessage message){
    }

    public void onTaskCompleted(final FutureTask task, final Collection<FutureTask> tasks, PreviewStorage storage) {
        // Only BoxFutureTask results are handled. get() blocks until the task finishes, and
        // anything it throws is logged and swallowed.
        if (task instanceof BoxFutureTask) {
            BoxFutureTask past = (BoxFutureTask) task;

            try {
                BoxResponse response = (BoxResponse) past.get();

                // On failure the subclass hook runs first, then the listener receives the
                // response's exception.
                if (!response.isSuccess()) {
                    onBoxRequestError(response);
                    Listener fragmentListener = mController.getFragmentListener();
                    if (fragmentListener != null) {
                        fragmentListener.onError(response.getException());
                    }
                } else {

                    BoxObject object = (BoxObject) response.getResult();
                    // Only a GetFileInfo result is cached and compared; all other successful
                    // responses go straight to onBoxRequestSuccess.
                    if (object instanceof BoxFile && response.getRequest() instanceof BoxRequestsFile.GetFileInfo) {
                        BoxFile boxFile = (BoxFile) object;
                        if (boxFile != null) {
                            storage.cacheMetadata(boxFile, "file_info");
                            boolean fileChanged = false;
                            // The old sha1 is read before mBoxFile is replaced. For example, old
                            // "a" and fetched "b" set fileChanged, so content reloads; equal
                            // values after the first load skip the reload.
                            String oldSha1 = mBoxFile.getSha1();
                            mBoxFile = boxFile;
                            if (!fileInfoLoaded || !boxFile.getSha1().equals(oldSha1)) {
                                fileChanged = true;
                            }
                            if (fileChanged) {
                                loadContent(this, mController.getTasks(mPosition), mController.getStorage());
                                fileInfoLoaded = true;
                            }
                        } else {
                            loadContent(mController.getStorage());
                        }
                    }
                    onBoxRequestSuccess(response);
                }
            } catch (Exception e) {
                BoxLogUtils.e(TAG, "onTaskCompleted", e);
            }
        }
    }

    protected abstract void onBoxRequestError(BoxResponse response);

    protected abstract void onBoxRequestSuccess(BoxResponse response);

    /**
     * Load content
     */
    protected void loadContent(PreviewStorage storage) {
        // If cached file info with a sha1 exists, content loads from it immediately either way. A
        // fetch is still needed when the cached sha1 differs from the current one or the current
        // file lacks a modified date. Without cached info a fetch is always needed.
        boolean needToFetchFileInfo = true;
        BoxFile cachedFile = mController.getStorage().getMetadata(mBoxFile, "file_info");

        if (cachedFile != null && cachedFile.getSha1() != null) {

            needToFetchFileInfo = !cachedFile.getSha1().equals(mBoxFile.getSha1()) || mBoxFile.getModifiedAt() == null;

            // Reaching after() means needToFetchFileInfo is false, which guarantees
            // mBoxFile.getModifiedAt() is non-null. For example, equal sha1s with a later cached
            // date make the cached copy current and refresh the options menu.
            if (!needToFetchFileInfo && cachedFile.getModifiedAt() != null && cachedFile.getModifiedAt().after(mBoxFile.getModifiedAt())) {
                mBoxFile = cachedFile;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }

            loadContent(this, mController.getTasks(mPosition), mController.getStorage());
            fileInfoLoaded = true;
        }

        if (needToFetchFileInfo) {

            // Offline with nothing shown yet, the fragment shows the unavailable message but still
            // queues the request so it runs through the controller.
            if (!BoxPreviewUtils.isInternetAvailable(getActivity().getApplicationContext()) && !mPreviewLoaded) {
                showNetworkUnavailable();
            }

            // if there's a pending or successfully completed task let the call back handle it
            if (fileInfoRequest != null) {
                return;
            }

            // Requests every field so the cached copy can replace mBoxFile completely; execute
            // files the task under this position.
            fileInfoRequest = (BoxRequestsFile.GetFileInfo) BoxApiPreview.getFileInfoRequest(getPreviewController(), mBoxFile)
                    .setFields(BoxFile.ALL_FIELDS);
            execute(new InspectableBoxFutureTask(BoxFile.class, fileInfoRequest));
        }

    }

    /**
     * In this class it only reports onFragmentLoaded; the executor, tasks and storage are not used
     * here.
     */
    public void loadContent(BoxExecutor executor, Collection<FutureTask> tasks, PreviewStorage storage) {
        notifyFragmentLoaded();
    }

    public void onInternetConnectionChanged(boolean networkAvailable) {

        // Clearing fileInfoRequest first lets the following loadContent issue a fresh file-info
        // request instead of returning early.
        if (networkAvailable && mController != null) {
            restartDownload();
            loadContent(mController.getStorage());
        }

    }

    /**
     * Restart the download.
     */
    protected void restartDownload() {
        fileInfoRequest = null;
    }

    /**
     * Empty here, so showNetworkUnavailable displays nothing unless this method is overridden.
     */
    protected void showUnavailable(String unavailableString) {

    }

    protected void showNetworkUnavailable() {
        // The two resource strings are joined with a newline into one message.
        String unavailableString = getResources().getString(R.string.preview_unavailable);
        String connectionString = getResources().getString(R.string.box_previewsdk_please_check_internet_connection);

        showUnavailable(unavailableString + "\n" + connectionString);
    }

    /**
     * Wraps the request in an InspectableBoxFutureTask so the overload below can match it by
     * request class and tag.
     */
    protected <E extends BoxObject> BoxResponse<E> checkTasksBeforeExecute(Class<E> clazz, BoxRequest request) {
        return checkTasksBeforeExecute(new InspectableBoxFutureTask(clazz, request));
    }

    /**
     * Checks this position's tasks for the first inspectable task with the same request class and,
     * if the new future has a tag, an equal tag. If that task is still running, null is returned
     * and nothing is executed. If it finished successfully, its response is returned without
     * executing. Otherwise the stale task is removed and the new future runs.
     */
    public <E extends BoxObject> BoxResponse<E> checkTasksBeforeExecute(InspectableBoxFutureTask future) {
        BoxResponse<E> response = null;
        boolean firstbreak = false;
        Collection<FutureTask> tasks = mController.getTasks(getPosition());
        if (tasks != null) {
            for (FutureTask task : tasks) {
                if (!(task instanceof InspectableBoxFutureTask)) {
                    continue;
                }
                InspectableBoxFutureTask json = (InspectableBoxFutureTask) task;
                boolean tagmatch = true;
                if (future.getTag() != null) {
                    // if tag is not null it needs to match
                    tagmatch = future.getTag().equals(json.getTag());
                }
                // Class identity is used, not instanceof, so request subclasses count as different
                // requests.
                if (json.getRequest().getClass() != future.getRequest().getClass() || !tagmatch) {
                    continue;
                }
                try {
                    if (task.isDone()) {
                        boolean fileInfo = false;
                        try {
                            response = (BoxResponse<E>) task.get();
                            if (response.isSuccess()) {
                                fileInfo = true;
                            }
                        } catch (Exception e) {
                        }
                        // A finished task with a failed response still returns that response, but
                        // the new future also runs; if get() threw, response stays null.
                        firstbreak = fileInfo;
                        if (!fileInfo) {
                            // Removal inside the for-each is followed by an immediate break, so
                            // iteration never continues over the modified collection.
                            tasks.remove(task);
                        }
                        break;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "checkTasksBeforeExecute", e);
                    firstbreak = false;
                    break;
                }
            }
        }

        // Also covers the case of no matching task, where the future runs and null is returned.
        if (response == null || firstbreak == false) {
            // execute event.
            execute(future);
        }
        return response;
    }

    /**
     * Content counts as loading only while an inspectable task that reports progress is not yet
     * done; other tasks are ignored.
     */
    protected boolean isContentLoading() {
        boolean loading = false;
        if (mController != null) {
            Collection<FutureTask> tasks = mController.getTasks(getPosition());
            if (tasks != null){
                for (FutureTask task : tasks){
                    if (task instanceof InspectableBoxFutureTask && ((InspectableBoxFutureTask) task).getHasProgress() && !task.isDone()){
                        loading = true;
                        break;
                    }
                }
            }
        }
        return loading;
    }

    public void cancelLoadContent(Collection<FutureTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (FutureTask task : tasks) {
            try{
                // Cancels with interruption allowed so running downloads can stop.
                task.cancel(true);
            }catch (CancellationException e){
            }
        }
        // Clearing empties the controller's collection for this position, so later lookups find no
        // stale tasks.
        tasks.clear();
    }

    public static BoxPreviewFragment createInstance(final BoxItem file, int position) {
        BoxPreviewFragment fragment;
        final Bundle extras = new Bundle();
        extras.putInt(EXTRA_POSITION, position);
        extras.putSerializable(EXTRA_BOX_ITEM, file);

        String extension = BoxPreviewUtils.getExtension(file);
        // Checks run in a fixed order and the first matching extension wins; an unknown extension
        // gets the default fragment.
        if (MimeTypeHelper.isImageExtension(extension)) {
            fragment = new BoxPreviewImageFragment();
        }else if (MimeTypeHelper.isAudioExtension(extension)){
            fragment = new BoxPreviewAudioFragment();
        }else if (MimeTypeHelper.isVideoExtension(extension)){
            fragment = new BoxPreviewVideoFragment();
        }else if (MimeTypeHelper.isCodeExtension(extension)){
            fragment = new BoxPreviewCodeFragment();
        }else if (MimeTypeHelper.isDocumentExtension(extension)){
            fragment = new BoxPreviewDocumentFragment();
        }else if (MimeTypeHelper.isWebImageExtension(extension)){
            fragment = new BoxPreviewGifFragment();
        }else if (MimeTypeHelper.isDicomExtension(extension)){
            fragment = new BoxPreviewDicomFragment();
        } else {
            fragment = new BoxPreviewDefaultFragment();
        }

        fragment.setArguments(extras);
        return fragment;
    }
}
