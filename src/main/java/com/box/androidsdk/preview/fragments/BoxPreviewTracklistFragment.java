/*
 * Shows the audio tracks of a preview as a list. The list is built from the items passed in the
 * fragment arguments: each item is wrapped as a BoxAudioFile, and cached "id3" metadata from the
 * controller's storage replaces it when present. The list, the highlighted (equalizer) row and
 * whether the enter animation has run are saved to instance state, and onCreate restores them
 * instead of rebuilding the list. Row clicks and the creation and destruction of the view are
 * passed to the Listener. The host drives the highlighted row and the playing flag through
 * setEqualizerPosition, play and pause.
 */
package com.box.androidsdk.preview.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.preview.BoxPreviewActivity;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.adapters.BoxAudioListAdapter;
import com.box.androidsdk.preview.ext.BoxAudioFile;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the list of audio tracks
 */
public class BoxPreviewTracklistFragment extends Fragment implements AdapterView.OnItemClickListener{

    public static final String ANIMATED_ENTER = "animatedEnter";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_IS_PLAYING = "extraIsPlaying";

    /**
     * Items read from the arguments under BoxPreviewActivity.EXTRA_LIST_ITEMS; setTracklist casts
     * every element to BoxFile.
     */
    protected ArrayList<BoxItem> mBoxListItems;
    protected BoxPreviewFragment.BoxPreviewController mController;
    /**
     * Raw list of BoxAudioFile entries handed to the adapter; onSaveInstanceState stores it as a
     * Serializable, so it must remain a serializable list.
     */
    protected List mTracklist;
    protected BoxAudioListAdapter mAdapter;
    /**
     * Index of the row marked as playing; setEqualizerPosition only accepts values from 0 to
     * mBoxListItems.size() - 1.
     */
    protected int mEqualizerPosition;
    /**
     * Becomes true once the enter animation has played, so later enters of the same instance,
     * including after a restore, are not animated.
     */
    protected boolean mAnimatedEnter = false;
    private Listener listener;
    private AbsListView listView;

    public BoxPreviewTracklistFragment(){

    }

    public void setController(BoxPreviewFragment.BoxPreviewController controller){
        mController = controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracklist = new ArrayList<BoxItem>();

        mBoxListItems = (ArrayList<BoxItem>) getArguments().getSerializable(BoxPreviewActivity.EXTRA_LIST_ITEMS);

        // On first creation the position comes from the arguments and the list is built here; on
        // restore both come from the saved state, so no metadata lookup is repeated.
        if (savedInstanceState == null){
            mEqualizerPosition = getArguments().getInt("extraPosition");
            setTracklist();
        } else {
            mEqualizerPosition = savedInstanceState.getInt("extraPosition");
            mAnimatedEnter = savedInstanceState.getBoolean(ANIMATED_ENTER);
            mTracklist = (List) savedInstanceState.getSerializable(EXTRA_LIST);
        }
        // The playing flag is always read from the arguments, not from saved state.
        mAdapter = new BoxAudioListAdapter(getActivity(), mTracklist,  getArguments().getBoolean(EXTRA_IS_PLAYING));
        mAdapter.setEqualizerPosition(mEqualizerPosition);
    }

    /**
     * Rebuilds mTracklist with one entry per item, in the same order, so a row index equals an
     * index into mBoxListItems; the title defaults to the file name, and nothing changes when no
     * items were passed.
     */
    public void setTracklist(){
        //Parse cached id3 info
        if (mBoxListItems == null){
            return;
        }
        mTracklist.clear();
        for (int i = 0; i < mBoxListItems.size(); i++){
            BoxFile file = (BoxFile) mBoxListItems.get(i);
            BoxAudioFile baf = new BoxAudioFile(file);
            baf.setTitle(baf.getName());
            // Without a controller there is no storage to read cached metadata from, so the plain
            // file entry is used.
            if (mController != null){
                BoxAudioFile metadata = (BoxAudioFile) mController.getStorage().getMetadata(file,
                        "id3");
                if (metadata != null){
                    // Metadata that has neither a title nor an artist gets the file name as its
                    // title.
                    if (metadata.getTitle() == null && metadata.getArtist() == null){
                        metadata.setTitle(baf.getTitle());
                    }
                    mTracklist.add((Object) metadata);
                } else {
                    mTracklist.add((Object) baf);
                }
            }  else {
                mTracklist.add((Object) baf);
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the first enter is animated and later enters return no animation; exits are always
        // animated.
        if (enter && !mAnimatedEnter){
            mAnimatedEnter = true;
            return AnimationUtils.loadAnimation(getActivity(), R.anim.abc_popup_enter);
        } else if (enter){
            return null;
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.abc_popup_exit);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.box_previewsdk_tracklist_fragment, container, false);
        BoxPreviewUtils.padBelowStatusBar(root);
        listView = (AbsListView) root.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        // Scrolls the list so that the playing track is in view when the view is built.
        listView.setSelection(mEqualizerPosition);
        listView.setOnItemClickListener(this);
        // Opened is reported each time the view is created and pairs with the closed call in
        // onDestroyView.
        if (listener != null) {
            listener.onTrackListOpened();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onTrackListClosed();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("extraPosition", mEqualizerPosition);
        outState.putBoolean(ANIMATED_ENTER, mAnimatedEnter);
        outState.putSerializable(EXTRA_LIST, (Serializable) mTracklist);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (listener != null) {
            listener.onTrackSelected(i);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ignores a repeated position or one out of range, e.g. with 5 items both -1 and 5 are
     * dropped; it scrolls listView, so the view must already have been created.
     */
    public void setEqualizerPosition(int playingspot) {
        if(playingspot != mEqualizerPosition && playingspot >= 0
                && playingspot < mBoxListItems.size()) {
            mEqualizerPosition = playingspot;
            mAdapter.setEqualizerPosition(mEqualizerPosition);
            mAdapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(mEqualizerPosition);
        }
    }

    /**
     * play and pause only switch the adapter's playing flag, which decides how the highlighted row
     * is drawn.
     */
    public void play(){
        mAdapter.setPlaying(true);
    }

    public void pause(){
        mAdapter.setPlaying(false);
    }

    public static interface Listener {

        public void onTrackSelected(int position);

        public void onTrackListOpened();

        public void onTrackListClosed();
    }
}
