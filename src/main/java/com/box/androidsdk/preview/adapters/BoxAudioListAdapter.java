/*
 * Builds the rows of an audio track list, each showing a file's title, artist, duration and an
 * equalizer icon. Only the row at mEqualizerPosition shows the icon, which animates while
 * mIsPlaying is true and is stopped otherwise. setPlaying redraws the list at once, but
 * setEqualizerPosition only stores the index, so a redraw has to come from elsewhere.
 */
package com.box.androidsdk.preview.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.ext.BoxAudioFile;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;

import java.util.List;

public class BoxAudioListAdapter extends ArrayAdapter {
    protected Context mContext;
    /**
     * Starts at -1, so no row is highlighted until a valid position is set; it cannot be set back
     * to -1 afterwards.
     */
    protected int mEqualizerPosition;
    protected boolean mIsPlaying = false;

    public BoxAudioListAdapter(Context context, List objects, boolean isPlaying) {
        super(context, 17367061, objects);
        mContext = context;
        mEqualizerPosition = -1;
        mIsPlaying = isPlaying;
    }

    /**
     * Kept in the row's tag so a recycled row reuses its child views without looking them up
     * again.
     */
    private class ViewHolder {
        TextView titleView;
        TextView artistView;
        TextView durationView;
        ImageView equalizerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every list item must be a BoxAudioFile, or this cast throws.
        final BoxAudioFile audioFile = (BoxAudioFile)getItem(position);
        View rowView = null;
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.box_previewsdk_tracklist_item, null);

            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.title_text_view);
            viewHolder.artistView = (TextView) rowView.findViewById(R.id.artist_text_view);
            viewHolder.durationView = (TextView) rowView.findViewById(R.id.duration_text_view);
            viewHolder.equalizerView = (ImageView) rowView.findViewById(R.id.equalizer);

            rowView.setTag(viewHolder);
        }
        else{
            rowView = convertView;
            // A recycled row always carries the holder stored when it was first inflated.
            viewHolder = (ViewHolder)rowView.getTag();
        }


        viewHolder.titleView.setText(audioFile.getTitle());
        viewHolder.artistView.setText(audioFile.getArtist());
        // A numeric duration such as "185" goes through stringForTime; a non-numeric one is shown
        // as its raw text.
        try {
            viewHolder.durationView.setText(BoxPreviewUtils.stringForTime(Integer.parseInt(audioFile.getDuration())));
        }
        catch (NumberFormatException e) {
            System.out.println(e.getMessage());
            viewHolder.durationView.setText(audioFile.getDuration());
        }

        viewHolder.equalizerView.setColorFilter(mContext.getResources().getColor(R.color.box_previewsdk_accent), PorterDuff.Mode.SRC_IN);

        // highlight the currently playing item
        if (mEqualizerPosition == position) {
            viewHolder.equalizerView.setVisibility(View.VISIBLE);

            if (mIsPlaying) {
                // A fresh animation drawable is set on each redraw while playing, then started.
                viewHolder.equalizerView.setImageDrawable(ContextCompat.getDrawable(mContext, R.anim.equalizer_animation_36dp));
                AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.equalizerView.getDrawable();
                frameAnimation.start();
            } else {
                // This relies on the view already holding an AnimationDrawable, from the layout or
                // an earlier playing pass.
                AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.equalizerView.getDrawable();
                frameAnimation.stop();
            }
        } else {
            // A recycled row may still run the animation from a previously highlighted position,
            // so it is hidden and stopped.
            viewHolder.equalizerView.setVisibility(View.INVISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.equalizerView.getDrawable();
            frameAnimation.stop();
        }

        return rowView;
    }

    public void setEqualizerPosition(int position) {
        // Out-of-range positions are ignored and the previous highlight stays.
        if (position >= 0 && position < getCount()) {
            mEqualizerPosition = position;
        }
    }

    public void setPlaying(boolean isPlaying) {
        this.mIsPlaying = isPlaying;
        notifyDataSetChanged();
    }
}
