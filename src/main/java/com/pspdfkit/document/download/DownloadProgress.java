package com.pspdfkit.document.download;

/** Describes a download progress at an instance in time. */
public final class DownloadProgress {

    /** Total number of bytes to download. */
    public final long total;

    /** Currently downloaded bytes. */
    public final long downloaded;

    /* package */ DownloadProgress(long downloaded, long total) {
        // Both counts are in bytes; a total of -1 or less means the size is unknown.
        this.downloaded = downloaded;
        this.total = total;
    }
}
