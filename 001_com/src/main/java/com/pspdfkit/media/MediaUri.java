package com.pspdfkit.media;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The target of a link, parsed to tell media the viewer plays itself apart from plain links.
 * This build plays no media in the document view, so no link target counts as media and every
 * link is opened as a plain link.
 */
public final class MediaUri {

    @NonNull private final String uriString;

    private MediaUri(@NonNull String uriString) {
        this.uriString = uriString;
    }

    @NonNull
    public static MediaUri parse(@NonNull String uri) {
        return new MediaUri(uri);
    }

    @NonNull
    public String getUriString() {
        return uriString;
    }

    @Nullable
    public Uri getUri() {
        return Uri.parse(uriString);
    }

    /** Whether the target is media that the viewer plays itself. */
    public boolean isValid() {
        return false;
    }
}
