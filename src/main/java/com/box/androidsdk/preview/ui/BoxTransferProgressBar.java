package com.box.androidsdk.preview.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.box.androidsdk.content.utils.BoxLogUtils;

/**
 * A progress bar for transferring files.  The progress values are provided by a custom {@link ProgressReporter}.
 * There are three scenarios in which a progress bar needs to be shown:
 *  - Not transferring any file
 *  - Transferring a file that has a size
 *  - Transferring a file that doesn't know the size before download completes.
 *
 * When fake progress is enabled, generated progress is shown until actual progress is available.
 *
 * For the second case, the progress bar (if given a custom ProgressReporter) will set its progress to match the reporter.
 */
public class BoxTransferProgressBar extends ProgressBar {

    /**
     * Receives the bar's displayed value before and after each change made by the update thread.
     */
    public interface OnProgressChangedListener {

        void onProgressChanged(int oldProgress, int newProgress);
    }

    // The maximum value to use for fake progress
    private static final float fakeProgressCap = 0.6f;
    // Used to rate limit the progress
    private static final float rampConstant = 1.2f;
    // Rate factor applied to the elapsed time when generating fake progress
    private static final float fakeProgressRatio = 0.6f;

    // Progress steps larger than this are slowed down
    private static final int maxStep = 20;
    // The interval in milliseconds between progress update attempts
    private static final int updateIntervalMillis = 80;

    private long startTime;
    private boolean fakeProgressEnabled;
    private ProgressReporter fileTransfer;

    private Thread updateThread;
    private OnProgressChangedListener progressListener;

    public BoxTransferProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Obtain the next progress value to display.
     *
     * @return next progress to display
     */
    private int getDisplayProgress()
    {
        if (fakeProgressEnabled)
        {
            float actualProgress = getActualProgress();
            if (actualProgress > 0)
            {
                // calculate progress based on actual file transfer reporter progress
                int newProgress = (int) ((actualProgress + getFakeProgressMaximum()) * getMax());
                int step = newProgress - getProgress();
                // Jumps above maxStep are halved on each update, so the bar catches up over
                // several 80 ms ticks instead of leaping.
                if (step > maxStep)
                {
                    // artificially limits the rate of progress change
                    return getProgress() + step / 2;
                }
                return newProgress;
            }

            // generate fake progress
            // this formula approaches the fake progress maximum as time passes,
            // getting closer to the cap every update
            float x = getInterval();
            // Grows toward the cap but never reaches it. With 2 seconds elapsed: 2*0.6 = 1.2, then
            // 1.2*0.6/(1.2+1.2) = 0.3, which is 60 on a maximum of 200.
            int fakeProgress = (int) ((x * fakeProgressRatio * getFakeProgressMaximum() / (x * fakeProgressRatio + rampConstant)) * getMax());

            int smallStep = fakeProgress - getProgress();
            if (smallStep > maxStep)
            {
                // artifically limits the rate of progress change
                return getProgress() + smallStep / 2;
            }

            return fakeProgress;
        }

        // only show progress based on actual transfer progress
        float actualProgress = getActualProgress();
        // Zero counts as determinate here, so a started transfer with no bytes yet shows 0 rather
        // than falling through.
        if (actualProgress >= 0)
        {
            int newProgress = (int) (actualProgress / (1 - getFakeProgressMaximum()) * getMax());
            // Caps the rise at maxStep per update; a drop in progress is applied at once.
            return Math.min(newProgress, getProgress() + maxStep);
        }
        // Indeterminate progress without fake progress leaves the bar empty.
        return 0;
    }

    /**
     * Gives the percentage of actual progress made.
     *
     * @return a float between 0 to 1 representing actual progress, a negative value indicates indeterminate progress
     */
    protected float getActualProgress()
    {
        ProgressReporter progressSource = getFileTransfer();
        if (progressSource != null)
        {
            double progress = progressSource.getBytesTransferred();
            double max = progressSource.getMaxBytes();
            if (max > 0)
            {
                // Scaled by 1 minus the fake cap so that, after adding the cap, the total never
                // exceeds the maximum. A size of zero or less is reported as indeterminate (-1).
                return ((float) (progress / max)) * (1 - getFakeProgressMaximum());
            }
        }

        return -1;
    }

    /**
     * Gives the total amount of time elapsed in seconds from when the progress bar was started.
     *
     * @return interval in seconds
     */
    private float getInterval()
    {
        long now = SystemClock.uptimeMillis();
        // Long division, so the result is in whole seconds and generated progress changes only
        // once per second.
        return (now - startTime) / 1000L;
    }

    /**
     * Binds the progress bar to a {@link ProgressReporter} to show progress updates.
     *
     * @param progressSource supplies progress data
     * @param showFakeProgress generates fake progress data in case there is no progress data
     * @return false if the progress bar was previously bound to the progress source, and nothing is done.
     */
    public boolean onBind(final ProgressReporter progressSource, final boolean showFakeProgress)
    {
        // Check for null in case we are changing from a known file transfer.
        // Also, we should start the progress updates to make sure we are showing the progress bar
        ProgressReporter details = getFileTransfer();
        // Rebinding the same reporter does nothing, so a running update thread keeps its start
        // time and progress.
        if (details == null || progressSource == null || details != progressSource) {
            if (progressSource == null)
            {
                // reset progress to initial state
                setProgress(0); // reset artificially limited progress
                // Only an unbound bar is reset; binding a new reporter keeps the current progress
                // and maximum.
                setMax(200);
            }
            setIndeterminate(false);

            // Generated progress is measured from this moment.
            startTime = SystemClock.uptimeMillis();
            fakeProgressEnabled = showFakeProgress;
            fileTransfer = progressSource;

            // With no reporter and no fake progress there is nothing to animate, so no thread is
            // started.
            if (progressSource != null || showFakeProgress)
            {
                startProgressUpdates();
            }
            return true;
        }

        return false;
    }

    private ProgressReporter getFileTransfer() {
        return fileTransfer;
    }

    /**
     * Starts the process of updating the progress bar.
     * The updates will be done on a worker thread, but the UI updates will be posted on the UI thread.
     * The updates will not occur if a progress bar update task is already in progress.
     * The worker thread will exit after the transfer is completed, or when the progress bar is made invisible.
     */
    private void startProgressUpdates()
    {
        // only one progress update process can happen at a time
        if (updateThread != null && updateThread.isAlive())
        {
            return;
        }

        updateThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Completion also requires the bar to be full, so the final steps up to the
                    // maximum are still animated after the reporter finishes.
                    while (!isTransferComplete() && isTransferBarVisible())
                    {
                        // avoid doing unnecessary UI updates
                        final int displayProgress = getDisplayProgress();
                        if (progressDiffersFrom(displayProgress))
                        {
                            // The view may only be changed on the UI thread.
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Notify before setting so the listener still sees the old
                                    // value through getProgress.
                                    notifyProgressChanged(displayProgress);
                                    setProgress(displayProgress);
                                }
                            });
                        }

                        // delay until the next progress update attempt
                        Thread.sleep(updateIntervalMillis);
                    }
                }
                catch (InterruptedException e)
                {
                    BoxLogUtils.e(BoxTransferProgressBar.class.getSimpleName(), "startProgressUpdates", e);
                }
            }
        };
        updateThread.start();
    }

    /**
     * @return True if the progress bar is visible, false otherwise
     */
    protected boolean isTransferBarVisible() {
        return isShown();
    }

    private boolean progressDiffersFrom(int newProgress)
    {
        return getProgress() != newProgress;
    }

    private void notifyProgressChanged(int newProgress)
    {
        if (progressListener != null)
        {
            progressListener.onProgressChanged(getProgress(), newProgress);
        }
    }

    /**
     * @param listener an optional progress listener
     */
    public void setOnProgressChangedListener(OnProgressChangedListener listener)
    {
        progressListener = listener;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (updateThread != null)
        {
            // Stops the worker so it does not keep posting to a detached view.
            updateThread.interrupt();
         }
        progressListener = null;

        super.onDetachedFromWindow();
    }

    private boolean isTransferComplete() {
       // A null reporter never counts as complete; the loop then runs until the bar is hidden or
       // detached.
       return getFileTransfer() != null && getFileTransfer().hasCompleted() && getProgress() == getMax();
    }

   /**
     * @return the maximum progress value to display (fractional value between 0 and 1)
     */
    protected float getFakeProgressMaximum()
    {
        return fakeProgressCap;
    }
}
