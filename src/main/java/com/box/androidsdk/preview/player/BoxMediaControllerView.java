package com.box.androidsdk.preview.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;

/**
 * Media controls laid over a page, after the framework's MediaController: play/pause, a seek bar
 * with the current and total times, and previous/next buttons once listeners are set. It is placed
 * in an anchor view ({@link #setAnchorView}) and drives a {@link BoxMediaControls}. Shown, it hides
 * itself after a timeout unless shown with a timeout of 0.
 * <p>
 * Subclasses may build their own controls in {@link #makeControllerView()} (setting the protected
 * view fields) and animate them in {@link #addControlsToView()} and {@link #removeControlsFromView()}.
 */
public class BoxMediaControllerView extends FrameLayout {

    private static final int DEFAULT_TIMEOUT_MS = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    protected Context mContext;
    protected BoxMediaControls mMediaControls;
    protected boolean mShowing;
    protected View mRoot;
    protected ImageButton mPauseButton;
    protected SeekBar mProgress;
    protected TextView mEndTime;
    protected TextView mCurrentTime;
    protected ViewGroup mAnchor;

    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private View.OnClickListener mNextListener;
    private View.OnClickListener mPrevListener;
    private boolean mListenersSet;
    private boolean mDragging;

    /**
     * Messages are handled on the main thread, wherever show or hide is called from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    int position = setProgress();
                    // Updates stop while dragging, hidden or not playing, and show() starts them
                    // again.
                    if (!mDragging && mShowing && mMediaControls != null && mMediaControls.isPlaying()) {
                        // The next update lands on the next whole second of playback: at position
                        // 2350 it comes 650 ms later, at 3000.
                        sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (position % 1000));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            // Showing again restarts the hide timeout after each tap.
            show();
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour's timeout keeps the controls up during the drag. onStopTrackingTouch brings
            // back the default one.
            show(3600000);
            mDragging = true;
            // Progress updates would move the thumb under the finger.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mMediaControls == null) {
                return;
            }
            long duration = mMediaControls.getDuration();
            // The seek bar runs from 0 to 1000: with a 120000 ms duration, progress 250 seeks to
            // 30000 ms.
            int newPosition = (int) ((duration * progress) / 1000L);
            mMediaControls.seekTo(newPosition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(BoxPreviewUtils.stringForTime(newPosition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            setProgress();
            updatePausePlay();
            // The default timeout replaces the hour set when the drag began.
            show();
        }
    };

    public BoxMediaControllerView(Context context) {
        super(context);
        mContext = context;
        setId(R.id.box_previewsdk_media_controller);
    }

    /**
     * Sets the view the controls are placed in and builds them.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        // Setting a new anchor drops controls built for the old one.
        removeAllViews();
        View controls = makeControllerView();
        addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initControllerView();
    }

    /**
     * Builds the controls and sets the view fields to them.
     */
    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.box_previewsdk_video_media_controller, null);
        mPauseButton = (ImageButton) mRoot.findViewById(R.id.box_previewsdk_play);
        mProgress = (SeekBar) mRoot.findViewById(R.id.mediacontroller_progress);
        mEndTime = (TextView) mRoot.findViewById(R.id.time);
        mCurrentTime = (TextView) mRoot.findViewById(R.id.time_current);
        return mRoot;
    }

    private void initControllerView() {
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(mPauseListener);
        }
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            // The 1000 here is the same scale onProgressChanged and setProgress use.
            mProgress.setMax(1000);
        }
        // A layout from makeControllerView without these buttons leaves them null, and they are
        // then skipped.
        mNextButton = (ImageButton) mRoot.findViewById(R.id.box_previewsdk_next);
        mPrevButton = (ImageButton) mRoot.findViewById(R.id.box_previewsdk_prev);
        installPrevNextListeners();
    }

    public void setMediaController(BoxMediaControls player) {
        mMediaControls = player;
        updatePausePlay();
    }

    public BoxMediaControls getPlayer() {
        return mMediaControls;
    }

    /**
     * Shows the controls for the default timeout.
     */
    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Shows the controls.
     *
     * @param timeoutMs time after which they hide, or 0 to keep them shown.
     */
    public void show(int timeoutMs) {
        // Only the first show after a hide attaches or reveals the controls. Later calls just
        // refresh them and reset the timers.
        if (!mShowing && mAnchor != null) {
            setProgress();
            // The view is added to the anchor once. hide() only makes the controls invisible and
            // leaves the view in place.
            if (getParent() == null) {
                mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            addControlsToView();
            mShowing = true;
        }
        updatePausePlay();
        // Keeps the times moving while shown.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
        // A timeout of 0 leaves no FADE_OUT queued, so the controls stay until hide().
        if (timeoutMs != 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeoutMs);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mAnchor == null) {
            return;
        }
        if (mShowing) {
            mHandler.removeMessages(SHOW_PROGRESS);
            removeControlsFromView();
            mShowing = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off the screen there are no times to update and nothing to hide.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Makes the controls visible; called when they are shown.
     */
    protected void addControlsToView() {
        mRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the controls out of sight; called when they are hidden.
     */
    protected void removeControlsFromView() {
        mRoot.setVisibility(View.GONE);
    }

    /**
     * Updates the seek bar and the times from the player.
     *
     * @return the current position in milliseconds.
     */
    public int setProgress() {
        // While dragging, the bar belongs to the finger, and 0 is returned.
        if (mMediaControls == null || mDragging) {
            return 0;
        }
        int position = mMediaControls.getCurrentPosition();
        int duration = mMediaControls.getDuration();
        if (mProgress != null && duration > 0) {
            // The product is taken in long: in int, 1000 * position overflows past about 35
            // minutes. Position 30000 of 120000 gives 250.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        if (mEndTime != null) {
            // An unknown duration (-1) is shown as 0.
            mEndTime.setText(BoxPreviewUtils.stringForTime(Math.max(duration, 0)));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(BoxPreviewUtils.stringForTime(position));
        }
        return position;
    }

    /**
     * Shows pause while playing and play otherwise.
     */
    public void updatePausePlay() {
        if (mRoot == null || mPauseButton == null || mMediaControls == null) {
            return;
        }
        if (mMediaControls.isPlaying()) {
            mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    private void doPauseResume() {
        if (mMediaControls == null) {
            return;
        }
        if (mMediaControls.isPlaying()) {
            mMediaControls.pause();
        } else {
            mMediaControls.start();
        }
        updatePausePlay();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        if (mNextButton != null) {
            // A button whose listener is null stays disabled even when the view is enabled.
            mNextButton.setEnabled(enabled && mNextListener != null);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(enabled && mPrevListener != null);
        }
        super.setEnabled(enabled);
    }

    /**
     * Sets what previous and next do; a null listener disables its button.
     */
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        mListenersSet = true;
        // Before an anchor is set, the listeners are only kept, and initControllerView installs
        // them.
        if (mRoot != null) {
            installPrevNextListeners();
        }
    }

    private void installPrevNextListeners() {
        // The buttons stay out of sight until listeners are set.
        if (mNextButton != null && mListenersSet) {
            mNextButton.setVisibility(View.VISIBLE);
            mNextButton.setOnClickListener(mNextListener);
            mNextButton.setEnabled(isEnabled() && mNextListener != null);
        }
        if (mPrevButton != null && mListenersSet) {
            mPrevButton.setVisibility(View.VISIBLE);
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setEnabled(isEnabled() && mPrevListener != null);
        }
    }
}
