package com.pspdfkit.media;

/**
 * Told by a media view when its media shows, or cannot be shown.
 */
public interface MediaViewListener {

    /** The media shows: the loading indicator can go. */
    void hideProgress();

    /** The media cannot be shown: the host should close. */
    void dismiss();
}
