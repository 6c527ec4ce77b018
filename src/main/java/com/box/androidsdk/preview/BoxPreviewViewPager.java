/*
 * Shows one preview page per file kept from a folder listing and serves as the controller those
 * pages call for the session, storage, API and their tasks. loadItems must run first, since the
 * delegating getters read the controller it stores. A page's task goes to the activity's
 * BoxPreviewExecutor. That executor runs it on a two-thread pool and broadcasts a message built
 * from its result. Then, on the main thread, it hands the task to whatever page holds that
 * position. While the pager is attached, a connectivity receiver refreshes the pages around the
 * current one whenever availability flips.
 */
package com.box.androidsdk.preview;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.preview.adapters.PreviewFragmentStatePagerAdapter;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxItemFilter;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.BoxRequestsPreview;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;
import com.box.androidsdk.preview.messages.BoxMetadataMessage;
import com.box.androidsdk.preview.messages.BoxPreviewMessage;
import com.box.androidsdk.preview.player.BoxMediaControls;
import com.box.androidsdk.preview.viewmodel.BoxFolderRepo;
import com.pspdfkit.listeners.DocumentListener;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pager of the preview pages: one page per file kept from the folder, starting at the previewed
 * file. It is the controller of its pages: it runs their tasks on the {@link BoxPreviewExecutor}
 * of the hosting activity (a {@link BoxPreviewExecutorProvider}), hands each finished task to the
 * page of its position and tells the pages when the connection comes back.
 */
public class BoxPreviewViewPager extends ViewPager implements BoxPreviewFragment.BoxPreviewController {

    /**
     * Implemented by the activity hosting the pager.
     */
    public interface BoxPreviewExecutorProvider {
        BoxPreviewExecutor getPreviewExecutor();
    }

    /**
     * Null until loadItems runs; getSession, getStorage, getApiPreview, getApiFolder and
     * downloadThumbnail all dereference it.
     */
    private PreviewController mPreviewController;
    private ArrayList<BoxItem> mItems;
    private BoxPreviewFragment.Listener mFragmentListener;
    private DocumentListener mDocumentListener;
    private BoxMediaControls.MediaListener mMediaListener;
    private boolean mPagingEnabled = true;
    /**
     * Last known connectivity, seeded on attach so the receiver acts only on real changes.
     */
    private boolean mInternetAvailable;
    /**
     * Task collections keyed by page position, created lazily by getTasks.
     */
    private final SparseArray<Collection<FutureTask>> mTasks = new SparseArray<Collection<FutureTask>>();

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity broadcast can arrive without availability changing, for example when
            // one network replaces another; the comparison drops those.
            boolean available = BoxPreviewUtils.isInternetAvailable(getContext());
            if (available != mInternetAvailable) {
                mInternetAvailable = available;
                PreviewFragmentStatePagerAdapter adapter = getPreviewAdapter();
                if (adapter != null) {
                    // Covers the current page and its two neighbours. At page 0 this passes -1,
                    // and at the last page one past the end, so the adapter's method must accept
                    // out-of-range positions.
                    for (int position = getCurrentItem() - 1; position <= getCurrentItem() + 1; position++) {
                        adapter.refreshFragmentOnInternetConnectionChanged(position, available);
                    }
                }
            }
        }
    };

    public BoxPreviewViewPager(Context context) {
        super(context);
    }

    public BoxPreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the file and, when items are given, the files among them that are previewed like it
     * and that the hosting preview's item filter accepts.
     */
    public <T extends PreviewController & Serializable> void loadItems(T previewController, BoxFile file, BoxIteratorItems items) {
        mPreviewController = previewController;
        mItems = new ArrayList<BoxItem>();
        // Files are paged through with the files of the same kind, of those the calling app's
        // filter (when it set one) accepts.
        BoxItemFilter filter = BoxFolderRepo.createFilter(file);
        // Only a BoxPreviewActivity host supplies an app filter; any other host keeps everything
        // the kind filter accepts.
        BoxItemFilter appFilter = getActivity() instanceof BoxPreviewActivity ? ((BoxPreviewActivity) getActivity()).mFilter : null;
        int position = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BoxItem item = items.get(i);
                // The previewed file skips the app filter but must still pass the kind filter.
                // Example: items [a.pdf, b.png, c.pdf], previewing c.pdf with a filter that keeps
                // PDFs, gives mItems [a.pdf, c.pdf] and position 1.
                if (item instanceof BoxFile && filter.shouldAccept(item)
                        && (appFilter == null || appFilter.shouldAccept(item) || item.getId().equals(file.getId()))) {
                    if (item.getId().equals(file.getId())) {
                        // Read before the add, so the size is exactly the index the file is about
                        // to take.
                        position = mItems.size();
                    }
                    mItems.add(item);
                }
            }
        }
        // The previewed file is always shown, alone when the folder does not keep it.
        if (position < 0) {
            mItems.clear();
            mItems.add(file);
            position = 0;
        }
        // Each call builds a new adapter, so the pages of an earlier list are replaced rather than
        // updated.
        setAdapter(new PreviewFragmentStatePagerAdapter(getActivity().getSupportFragmentManager(), mItems, this));
        // false jumps to the page without a scroll animation.
        setCurrentItem(position, false);
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        // A view's context may be a ContextWrapper around the activity, such as a themed context,
        // so base contexts are followed until a FragmentActivity turns up. A chain ending in null
        // returns null, and one ending in another kind of Context fails the cast.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    private PreviewFragmentStatePagerAdapter getPreviewAdapter() {
        return (PreviewFragmentStatePagerAdapter) getAdapter();
    }

    /**
     * @return the files shown, in page order
     */
    public ArrayList<BoxItem> getItems() {
        return mItems;
    }

    public void setIsPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, both methods return false, so the pager neither steals touches from its
        // pages nor scrolls on swipes.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    public void setFragmentListener(BoxPreviewFragment.Listener listener) {
        mFragmentListener = listener;
        // A pager already laid out puts its pages up in loadItems, before the listener comes: it
        // learns here which page shows.
        PreviewFragmentStatePagerAdapter adapter = getPreviewAdapter();
        BoxPreviewFragment current = adapter == null ? null : adapter.getFragmentAt(getCurrentItem());
        // Reports the page only when it is resumed and marked visible to the user, so the listener
        // is told about the page actually on screen.
        if (listener != null && current != null && current.isResumed() && current.getUserVisibleHint()) {
            listener.onFragmentVisible(current);
        }
    }

    @Override
    public BoxPreviewFragment.Listener getFragmentListener() {
        return mFragmentListener;
    }

    public void setDocumentListener(DocumentListener listener) {
        mDocumentListener = listener;
    }

    @Override
    public DocumentListener getDocumentListener() {
        return mDocumentListener;
    }

    public void setMediaListener(BoxMediaControls.MediaListener listener) {
        mMediaListener = listener;
    }

    @Override
    public BoxMediaControls.MediaListener getMediaListener() {
        return mMediaListener;
    }

    @Override
    public BoxSession getSession() {
        return mPreviewController.getSession();
    }

    @Override
    public PreviewStorage getStorage() {
        return mPreviewController.getStorage();
    }

    @Override
    public BoxApiPreview getApiPreview() {
        return mPreviewController.getApiPreview();
    }

    @Override
    public BoxApiFolder getApiFolder() {
        return mPreviewController.getApiFolder();
    }

    @Override
    public InputStream downloadThumbnail(BoxFile file, int minWidth) throws BoxException {
        return mPreviewController.downloadThumbnail(file, minWidth);
    }

    private BoxPreviewExecutor getPreviewExecutor() {
        // Throws ClassCastException unless the hosting activity implements
        // BoxPreviewExecutorProvider.
        return ((BoxPreviewExecutorProvider) getActivity()).getPreviewExecutor();
    }

    @Override
    public void execute(Runnable runnable) {
        getPreviewExecutor().execute(runnable);
    }

    /**
     * Runs a task of the page at the position. When it ends the page gets it through
     * {@link BoxPreviewFragment#onTaskCompleted}, on the main thread.
     */
    @Override
    public void execute(final FutureTask futureTask, final int position, String itemId) {
        // The task joins its position's collection before it is submitted, so the collection
        // already holds it when the page is handed that collection on completion.
        getTasks(position).add(futureTask);
        getPreviewExecutor().execute(futureTask, itemId, new Runnable() {
            @Override
            public void run() {
                // The adapter and fragment are looked up again at completion, because the page may
                // have been destroyed or the adapter replaced while the task ran; a page that is
                // not added gets nothing.
                PreviewFragmentStatePagerAdapter adapter = getPreviewAdapter();
                BoxPreviewFragment fragment = adapter == null ? null : adapter.getFragmentAt(position);
                if (fragment != null && fragment.isAdded()) {
                    fragment.onTaskCompleted(futureTask, getTasks(position), getStorage());
                }
            }
        });
    }

    /**
     * @return the tasks of the page at the position, a collection the page may change
     */
    @Override
    public Collection<FutureTask> getTasks(int position) {
        // The lock makes the check-and-create atomic, so two threads asking for one position share
        // a single collection.
        synchronized (mTasks) {
            Collection<FutureTask> tasks = mTasks.get(position);
            if (tasks == null) {
                // A concurrent queue can be iterated and changed at the same time without
                // ConcurrentModificationException.
                tasks = new ConcurrentLinkedQueue<FutureTask>();
                mTasks.put(position, tasks);
            }
            return tasks;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read before registering, because CONNECTIVITY_ACTION is sticky and its current value is
        // delivered right away; the receiver then sees no change and refreshes nothing.
        mInternetAvailable = BoxPreviewUtils.isInternetAvailable(getContext());
        getContext().registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must pair with the registration in onAttachedToWindow, since unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getContext().unregisterReceiver(mConnectivityReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Runs the tasks of the preview pages. When a task ends it broadcasts (local broadcast) the
     * {@link BoxPreviewMessage} of its result, then runs the task's completion on the main thread.
     */
    public static class BoxPreviewExecutor {

        /**
         * The Application, not an activity, backs the local broadcasts, so the executor keeps no
         * activity alive.
         */
        private final Application mApplication;
        private final ThreadPoolExecutor mExecutor;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        private BoxPreviewExecutor(Application application) {
            mApplication = application;
            // Exactly two threads with an unbounded queue: extra tasks wait their turn and are
            // never rejected. With core timeout allowed, both threads end after 60 idle seconds.
            mExecutor = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            mExecutor.allowCoreThreadTimeOut(true);
        }

        public static BoxPreviewExecutor createInstance(Application application) {
            return new BoxPreviewExecutor(application);
        }

        public void execute(Runnable runnable) {
            mExecutor.execute(runnable);
        }

        /**
         * Runs the task, then broadcasts its message for the item and posts onCompleted to the
         * main thread.
         */
        public void execute(final FutureTask task, final String itemId, final Runnable onCompleted) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // FutureTask.run stores any exception or cancellation instead of throwing, so
                    // the message and completion steps always follow.
                    task.run();
                    final BoxPreviewMessage message = createMessage(task, itemId);
                    // Both the broadcast and the completion are posted to the main thread, so
                    // receivers and pages touch views only there.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The broadcast goes out before onCompleted, so receivers hear of the
                            // result before the page handles the task.
                            if (message != null) {
                                LocalBroadcastManager.getInstance(mApplication).sendBroadcast(message);
                            }
                            onCompleted.run();
                        }
                    });
                }
            });
        }

        private static BoxPreviewMessage createMessage(FutureTask task, String itemId) {
            BoxResponse response;
            try {
                // The task is already done, so get returns at once. A task that threw, was
                // cancelled or returned something other than a BoxResponse lands in the catch, and
                // only the completion runs.
                response = (BoxResponse) task.get();
            } catch (Exception e) {
                BoxLogUtils.e("BoxPreviewExecutor", "task", e);
                return null;
            }
            BoxRequest request = response.getRequest();
            // Of the failures, only a preview download produces a message, "not available"; any
            // other failed request broadcasts nothing.
            if (!response.isSuccess()) {
                return request instanceof BoxRequestsPreview.DownloadPreview
                        ? new BoxPreviewMessage(itemId, BoxPreviewMessage.ACTION_PREVIEW_NOT_AVAILABLE) : null;
            }
            if (request instanceof BoxRequestsFile.GetFileInfo) {
                BoxMetadataMessage message = new BoxMetadataMessage(itemId, BoxMetadataMessage.ACTION_FETCHED_FILE_INFO);
                // Unlike the other actions, the file-info message carries the fetched item itself.
                message.setBoxItem((BoxItem) response.getResult());
                return message;
            } else if (request instanceof BoxRequestsFile.DownloadThumbnail) {
                return new BoxPreviewMessage(itemId, BoxPreviewMessage.ACTION_FETCHED_FILE_THUMBNAIL);
            } else if (request instanceof BoxRequestsPreview.DownloadPreview
                    || request instanceof BoxRequestsFile.DownloadFile) {
                return new BoxPreviewMessage(itemId, BoxPreviewMessage.ACTION_FETCHED_FILE_PREVIEW);
            }
            // Successful requests of any other type broadcast nothing.
            return null;
        }
    }
}
