package com.box.androidsdk.preview.adapters;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.InspectableBoxFutureTask;
import com.box.androidsdk.preview.fragments.BoxPreviewDocumentFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewImageFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewVideoFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter for paging through {@link BoxPreviewFragment}.
 */
public class PreviewFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<BoxItem> items;
    private final BoxPreviewFragment.BoxPreviewController previewController;

    /**
     * Tracks live fragments by position; weak references let destroyed fragments be collected even
     * if an entry lingers.
     */
    private final SparseArray<WeakReference<BoxPreviewFragment>> fragmentReferences = new SparseArray<>();

    /**
     * Constructs a PreviewFragmentStatePagerAdapter.
     * @param fm The {@link FragmentManager} for interacting with {@link Fragment} objects inside of this adapter.
     * @param items The list of items.
     * @param previewController The controller for handling requests.
     */
    public PreviewFragmentStatePagerAdapter(FragmentManager fm, ArrayList<BoxItem> items, BoxPreviewFragment.BoxPreviewController previewController) {
        super(fm);
        this.items = items;
        this.previewController = previewController;

    }

    @Override
    public Fragment getItem(final int position) {
        // The pager calls this only when it has no saved or live fragment for the position, so
        // prefetching runs once per creation.
        final BoxPreviewFragment frag = BoxPreviewFragment.createInstance(items.get(position), position);
        // prefetch thumbnails
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void ... params){
                // Only image and video pages prefetch their neighbours' thumbnails so that swiping
                // to them shows a cached picture.
                if (frag instanceof BoxPreviewImageFragment || frag instanceof BoxPreviewVideoFragment){
                    // Neighbours may be out of range, for example -1 at the first page;
                    // prefetchThumbnail ignores those.
                    int next = position + 1;
                    int prev = position - 1;

                    BoxApiPreview api = new BoxApiPreview(previewController.getSession());
                    prefetchThumbnail(next, api);
                    prefetchThumbnail(prev, api);
                }

                return null;
            }
        }.execute();

        return frag;
    }

    /**
     * Prefetches the thumbnail of the next or previous image/video so that it is cached before the user swipes to it.
     * @param position either the next or previous images'/videos' position in the adapter.
     * @param api preview api shared between the prefetch calls.
     */
    private void prefetchThumbnail(int position, BoxApiPreview api) {
        if (position < items.size() && position >= 0) {
            WeakReference<BoxPreviewFragment> fragmentRef= fragmentReferences.get(position);
            BoxFile boxFile = (BoxFile) items.get(position);

            // A live fragment already loads its own content, so a second download would only
            // duplicate work.
            if (fragmentRef != null && fragmentRef.get() != null) {
                // fragment is active, no prefetching is necessary
                return;
            }

            if (previewController.getStorage().isThumbnailFilePresent(boxFile)) {
                return;
            }

            BoxRequestsFile.DownloadThumbnail cacheThumbnailRequest = BoxPreviewImageFragment.getCacheThumbnailRequest(previewController,
                    (BoxFile) items.get(position));
            InspectableBoxFutureTask futureTask = new InspectableBoxFutureTask<BoxDownload>(BoxDownload.class, cacheThumbnailRequest);
            futureTask.setTag("thumbnail");
            // The position and file id go with the task so the controller can associate the
            // download with that item.
            previewController.execute(futureTask, position, boxFile.getId());
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty here, though the other methods assume a non-null list.
        return (items == null) ? 0 : items.size();
    }

    /**
     * Retrieves the BoxItem at a certain position.
     * @param pos position of the item to retrieve.
     * @return the retrieved item.
     */
    public BoxItem getBoxItemAt(int pos) {
        return items.get(pos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the fragment so getFragmentAt stops returning it
        // for this position.
        fragmentReferences.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a restored fragment instead of calling getItem, so the
        // controller is set again here rather than at creation.
        Object frag = super.instantiateItem(container, position);

        if (frag instanceof BoxPreviewFragment) {
            ((BoxPreviewFragment) frag).setPreviewController(previewController);
            fragmentReferences.put(position, new WeakReference<BoxPreviewFragment>((BoxPreviewFragment)frag));
        }

        if (frag instanceof BoxPreviewDocumentFragment){
            // The listener is only set when present, so an existing listener on the fragment is
            // not cleared.
            if (previewController.getDocumentListener() != null) {
                ((BoxPreviewDocumentFragment) frag).setDocumentListener(previewController.getDocumentListener());
            }
        }
        return frag;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Returns the fragment at the requested position if it exists.
     * @param position position of the requested fragment.
     * @return fragment at position; null if it doesn't exist.
     */
    public BoxPreviewFragment getFragmentAt(int position) {
        WeakReference<BoxPreviewFragment> fragRef = fragmentReferences.get(position);
        return ( fragRef != null) ? fragRef.get() : null;
    }


    /*
     * Notifies the resumed fragment at the given position that the internet connection changed.
     */
    public void refreshFragmentOnInternetConnectionChanged(int position, boolean forceRefresh) {
        // Out-of-range positions are ignored instead of throwing.
        if (position < items.size() && position >= 0 ) {
            Fragment fragment = getFragmentAt(position);

            // Only resumed fragments are notified; paused or missing ones are skipped, and the
            // change is not queued for later.
            if (fragment instanceof BoxPreviewFragment && fragment.isResumed()) {
                ((BoxPreviewFragment) fragment).onInternetConnectionChanged(forceRefresh);
            }
        }
    }
}
