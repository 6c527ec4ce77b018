package com.pspdfkit.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PdfDocument;

/**
 * Activity listener is an interface that will give you access to listen to events inside the main Activity.
 */
public interface ActivityListener extends DocumentListener {

    /**
     * Called when the title of the activity should be set.
     */
    void onSetActivityTitle(@NonNull PSPDFActivityConfiguration currentConfig, @Nullable PdfDocument document);

    /**
     * Called when the actionbar is shown or hidden.
     */
    void onToggleActionbarVisibility(boolean isHiding);
}
