package com.box.androidsdk.preview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.preview.BoxPreviewView;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.PreviewController;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adapter for viewing items in a {@link android.widget.GridView}
 */
public class BoxPreviewGridAdapter extends BaseAdapter {

    ArrayList<BoxItem> items;
    Context context;
    PreviewController previewController;
    int tileSize;

    /**
     * Constructor.
     * @param context activity context.
     * @param items items to view.
     * @param previewController the preview controller.
     * @param numCols number of grid columns, used to compute the tile size.
     */
    public <T extends PreviewController & Serializable> BoxPreviewGridAdapter(Context context, ArrayList<BoxItem> items,
            T previewController, int numCols) {
        this.context = context;
        this.items = items;
        this.previewController = previewController;
        // Tile size is computed once from the column count; changing columns needs a new adapter.
        tileSize = BoxPreviewUtils.calculateGridViewTileSize(this.context, numCols);
    }

    /**
     * @return number of BoxItems to view.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     *@param position position of the requested item.
     * @return the BoxItem corresponding to the position in the list.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * @param position position of the requested item.
     * @return the id of the BoxItem at the position, parsed as a number.
     */
    @Override
    public long getItemId(int position) {
        // Ids must be numeric strings, or this throws NumberFormatException.
        return Long.parseLong(items.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so the settings applied below at creation carry
        // over to every later bind.
        BoxPreviewView itemView = (BoxPreviewView) convertView;

        if (itemView == null) {
            itemView = new BoxPreviewView(context);
            // The height is fixed to the tile size so every grid row has the same height whatever
            // the thumbnail size.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, tileSize);
            param.height = tileSize;
            itemView.setLayoutParams(param);
            itemView.setShowLoader(false);
            itemView.setShowFileInfo(false);
            itemView.setBackgroundColor(context.getResources().getColor(R.color.box_previewsdk_thumbnail_background));
        }

        // Every item is cast to BoxFile, so a folder or other BoxItem in the list throws
        // ClassCastException.
        final BoxFile boxFile = (BoxFile) items.get(position);
        itemView.loadItem(getPreviewController(), boxFile);
        return itemView;
    }


    /**
     * Returns the PreviewController used in this adapter instance.
     * @param <T> Preview controller type.
     * @return the preview controller.
     */
    public <T extends PreviewController & Serializable> T getPreviewController() {
        return (T) previewController;
    }
}
