/*
 * Immutable action around a URI string that may be null. equals and hashCode compare that string
 * by value, and two actions with null URIs count as equal.
 */
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Opens a URI.
 */
public class UriAction extends AnnotationAction {

    @Nullable private final String uri;

    public UriAction(@Nullable String uri) {
        this.uri = uri;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.URI;
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UriAction)) return false;
        String other = ((UriAction) o).uri;
        // Null matches only null; otherwise String.equals decides. For example "a" against "a" is
        // true, and "a" against null is false.
        return uri == null ? other == null : uri.equals(other);
    }

    @Override
    public int hashCode() {
        // A null URI hashes to 0, which keeps it consistent with the null case in equals.
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public String toString() {
        return "UriAction{uri=" + uri + "}";
    }
}
