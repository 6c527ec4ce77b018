/*
 * Holds the state of one file transfer. The transfer side records bytes, completion and any error
 * through the on* callbacks, and a progress bar polls the getters to compute a fraction.
 */
package com.box.androidsdk.preview.ui;

/**
 * Used to obtain file transfer progress.
 */
public class ProgressReporter {
    protected long mTotalBytes;
    private long bytesTransferred;
    private boolean completed;
    private Exception error;

    public ProgressReporter(long totalBytes) {
        mTotalBytes = totalBytes;
    }
    /**
     * Overwrites rather than adds, so callers pass the running total, not a chunk size.
     */
    public void onProgress(long bytesDownloaded) {
        setBytesTransferred(bytesDownloaded);
    }

    public void onCompleted() {
        completed = true;
    }

    public void onError(Exception e) {
        error = e;
    }

    public void setBytesTransferred(long bytes)
    {
        bytesTransferred = bytes;
    }

    public boolean hasCompleted() {
        return completed;
    }

    public boolean hasError() {
        return error != null;
    }

    public Exception getException() {
        return error;
    }

    /**
     * @return the number of bytes read so far
     */
    public long getBytesTransferred()
    {
        return bytesTransferred;
    }

    /**
     * A value of zero or less makes the progress bar treat progress as indeterminate.
     */
    public long getMaxBytes()
    {
        return mTotalBytes;
    }

    public void setMaxBytes(long maxBytes)
    {
        mTotalBytes = maxBytes;
    }
}
