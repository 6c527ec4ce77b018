package com.box.androidsdk.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.preview.ext.PreviewController;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Shows a file's thumbnail, taken from the preview cache or downloaded into it through the
 * {@link PreviewController}. While the thumbnail loads a spinner can be shown, and the file's name
 * can be shown over the image.
 */
public class BoxPreviewView extends FrameLayout {

    private static final String TAG = BoxPreviewView.class.getName();

    /**
     * Size of the thumbnails asked for: the size of the image pages' thumbnails, so both share one
     * cache entry.
     */
    private static final int THUMBNAIL_MIN_WIDTH = 256;

    private final ImageView mThumbnailView;
    private final ProgressBar mLoader;
    private final TextView mFileInfoView;

    private boolean mShowLoader = true;
    private boolean mShowFileInfo = true;

    private BoxFile mBoxFile;
    private AsyncTask<Void, Void, Bitmap> mLoadTask;

    public BoxPreviewView(Context context) {
        this(context, null);
    }

    public BoxPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbnailView = new ImageView(context);
        mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoader = new ProgressBar(context);
        mLoader.setIndeterminate(true);
        mLoader.setVisibility(View.GONE);
        addView(mLoader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mFileInfoView = new TextView(context);
        mFileInfoView.setSingleLine(true);
        mFileInfoView.setTextColor(0xFFFFFFFF);
        mFileInfoView.setBackgroundColor(0x99000000);
        addView(mFileInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * @param showLoader whether a spinner shows while the thumbnail loads
     */
    public void setShowLoader(boolean showLoader) {
        mShowLoader = showLoader;
        if (!showLoader) {
            mLoader.setVisibility(View.GONE);
        }
    }

    /**
     * @param showFileInfo whether the file's name shows over the thumbnail
     */
    public void setShowFileInfo(boolean showFileInfo) {
        mShowFileInfo = showFileInfo;
        mFileInfoView.setVisibility(showFileInfo && mBoxFile != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the thumbnail of the file, cached or downloaded in the background. A view that is
     * given another file before its thumbnail arrives drops the earlier one.
     */
    public <T extends PreviewController & Serializable> void loadItem(final T controller, final BoxFile file) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the earlier file's
        // bitmap never reaches this view.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        mBoxFile = file;
        // Cleared so the earlier file's thumbnail does not show under the new name while loading.
        mThumbnailView.setImageDrawable(null);
        mFileInfoView.setText(file.getName());
        // Applied again now that mBoxFile is set, so the name shows when file info is on.
        setShowFileInfo(mShowFileInfo);
        mLoader.setVisibility(mShowLoader ? View.VISIBLE : View.GONE);

        mLoadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                InputStream thumbnail = null;
                try {
                    thumbnail = controller.downloadThumbnail(file, THUMBNAIL_MIN_WIDTH);
                    // A null stream or undecodable data gives a null bitmap, which leaves the
                    // image empty but still hides the spinner.
                    return thumbnail == null ? null : BitmapFactory.decodeStream(thumbnail);
                } catch (Exception e) {
                    BoxLogUtils.e(TAG, "loadItem", e);
                    return null;
                } finally {
                    if (thumbnail != null) {
                        try {
                            thumbnail.close();
                        } catch (Exception e) {
                            // the thumbnail was read
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Compared by reference: a task whose file has since been replaced by another
                // BoxFile object, even one with the same id, changes nothing.
                if (file != mBoxFile) {
                    return;
                }
                mLoader.setVisibility(View.GONE);
                mThumbnailView.setImageBitmap(bitmap);
            }
        };
        // Runs on the shared thread pool so that several views load their thumbnails side by side
        // rather than one after another on the serial default executor.
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
