/*
 * Immutable action that holds one page index. Equality and hash both rest on that index alone, so
 * two actions pointing at the same page are interchangeable.
 */
package com.pspdfkit.annotations.actions;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Goes to a page of the document.
 */
public class GotoAction extends AnnotationAction {

    private final int pageIndex;

    public GotoAction(@IntRange(from = 0) int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also yields false for null, so equals(null) returns false with no separate
        // null check.
        return o instanceof GotoAction && ((GotoAction) o).pageIndex == pageIndex;
    }

    @Override
    public int hashCode() {
        // The index itself serves as the hash, consistent with equals: equal actions share an
        // index and so share a hash.
        return pageIndex;
    }

    @Override
    public String toString() {
        return "GotoAction{pageIndex=" + pageIndex + "}";
    }
}
