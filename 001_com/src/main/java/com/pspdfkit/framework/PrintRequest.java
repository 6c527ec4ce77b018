package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;

/**
 * Holds what a print needs. printStarted records whether the user actually started printing.
 */
public final class PrintRequest {

    @NonNull final PdfDocument document;
    @Nullable final String title;
    @IntRange(from = 0) final int pageIndex;
    /**
     * Nullable and not final, so it can be set to null later.
     */
    @Nullable FragmentActivity activity;

    boolean printStarted;

    public PrintRequest(@NonNull final FragmentActivity activity,
                        @NonNull final PdfDocument document,
                        @IntRange(from = 0) final int pageIndex,
                        @Nullable final String title) {
        this.activity = activity;
        this.document = document;
        this.pageIndex = pageIndex;
        this.title = title;
    }

}
