/*
 * Gives screen readers a page's text: each accessibility event populated for the host view gets
 * the whole text of one fixed document page appended, after the base delegate has filled in its
 * usual content.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.pspdfkit.document.PdfDocument;

/**
 * Accessibility delegate that adds the page text to populated accessibility events.
 */
public final class PageAccessibilityDelegate extends AccessibilityDelegateCompat {

    @NonNull
    private final PageView pageView;
    @NonNull
    private final PdfDocument document;
    @IntRange(from = 0)
    private final int pageIndex;

    /**
     * The page index is fixed here, so this delegate only ever reports the text of this one page.
     */
    public PageAccessibilityDelegate(@NonNull PageView pageView, @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
        this.pageView = pageView;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onPopulateAccessibilityEvent(final View host, final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        (new Object[1])[0] = event.toString();

        String text;
        // TextUtils.isEmpty treats null as empty, so a page with no text leaves the event with
        // only what the base delegate added.
        if (!TextUtils.isEmpty(text = document.getPageText(pageIndex))) {
            event.getText().add(text);
        }
    }
}
