package com.pspdfkit.framework;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

/**
 * Interface for classes that write print output for the requested pages.
 */
interface PrintWriter {

    /**
     * Asynchronously starts a write operation to a destination.
     */
    void write(@NonNull final PageRange[] pages, @NonNull final ParcelFileDescriptor destination,
               @NonNull CancellationSignal cancellationSignal,
               @NonNull final PrintDocumentAdapter.WriteResultCallback callback);

}
