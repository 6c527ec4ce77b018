/*
 * Shows a grid of items for the user to pick from, built from a list and a preview controller
 * passed in the fragment arguments. createInstance fills those arguments, onCreate reads them
 * back, and onCreateView sizes the grid for the current orientation and hands the items to a
 * BoxPreviewGridAdapter. Clicks and detachment are reported to the GridListener set through
 * setListener, so the host decides what to do.
 */
package com.box.androidsdk.preview.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.preview.BoxPreviewActivity;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.adapters.BoxPreviewGridAdapter;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.PreviewController;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class that displays a grid of images a user can choose from.
 *
 */
public class BoxPreviewGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    ArrayList<BoxItem> items;
    PreviewController controller;

    protected static String EXTRA_LIST_ITEMS = "extraListItems";
    private GridListener listener;
    /**
     * Set in both onAttach and onCreate; onAttach runs first, so it is available in onCreateView.
     */
    Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as createInstance does; getArguments() is otherwise null
        // and this throws.
        items = (ArrayList<BoxItem>) getArguments().getSerializable(EXTRA_LIST_ITEMS);
        controller = (PreviewController) getArguments().getSerializable(BoxPreviewActivity.EXTRA_PREVIEW_CONTROLLER);
        context = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller is also saved under the arguments key, although onCreate reads it only
        // from the arguments.
        outState.putSerializable(BoxPreviewActivity.EXTRA_PREVIEW_CONTROLLER, (Serializable) controller);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Without a listener the close goes unreported.
        if (listener != null) {
            listener.onGridViewClosed();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_previewsdk_grid_fragment, container, false);
        GridView gridview = (GridView) view.findViewById(R.id.image_gridview);

        // Landscape uses 5 columns and any other orientation 3. The same count is passed to the
        // tile size calculation and the adapter, so tiles fill the row.
        int numCols = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
        int padding = BoxPreviewUtils.calculateGridViewSpacing(context);
        int columnWidth = BoxPreviewUtils.calculateGridViewTileSize(context, numCols);

        gridview.setColumnWidth(columnWidth);
        gridview.setNumColumns(numCols);
        gridview.setHorizontalSpacing(padding);
        gridview.setVerticalSpacing(padding);
        gridview.setPadding(padding, padding, padding, padding);
        gridview.setOnItemClickListener(this);
        
        gridview.setAdapter(new BoxPreviewGridAdapter(context, items, getController(), numCols));
        // Scrolls to the index given to createInstance, or to 0 if the key is absent.
        gridview.setSelection(getArguments().getInt("extraPosition"));
        return view;
    }
    
    
    /**
     * An unchecked cast that lets the stored controller be passed where both PreviewController and
     * Serializable are expected.
     */
    private <T extends PreviewController & Serializable> T getController() {
        return (T) controller;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The calling activity is responsible for handling the action on itemClick.
        if (listener != null) {
            // Only the clicked position is passed on, so the listener must index the same list the
            // grid was given.
            listener.onImageSelected(position);
        }
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host: onImageSelected gets the clicked grid position, and
     * onGridViewClosed runs when the fragment detaches.
     */
    public interface GridListener {
        void onImageSelected(int index);
        void onGridViewClosed();
    }

    /**
     * Creates a new instance of the {@link BoxPreviewGridFragment}.
     *
     * @param controller the configured PreviewSDK context
     * @param items     list of box items to pass in and render
     * @param index     current selected index in preview
     * @return a configured instance of the {@link BoxPreviewGridFragment}
     */
    public static < T extends PreviewController & Serializable> BoxPreviewGridFragment createInstance(T controller, ArrayList<BoxItem> items, int index) {
        Bundle args = new Bundle();
        args.putSerializable(BoxPreviewActivity.EXTRA_LIST_ITEMS, items);
        args.putSerializable(BoxPreviewActivity.EXTRA_PREVIEW_CONTROLLER, controller);
        args.putInt("extraPosition", index);
        BoxPreviewGridFragment fragment = new BoxPreviewGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
