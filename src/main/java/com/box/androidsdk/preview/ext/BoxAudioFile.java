/*
 * Treats a file's metadata as audio: artist, title and duration are kept as string entries in the
 * file's JSON-backed fields, and each setter returns this so calls can be chained.
 */
package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.models.BoxFile;

public class BoxAudioFile extends BoxFile {
    public static final String FIELD_ARTIST = "artist";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DURATION = "duration";

    /**
     * An empty audio file, filled from JSON; the preview storage makes cached metadata this way.
     */
    public BoxAudioFile() {
    }

    public BoxAudioFile(BoxFile file) {
        // Fills this object from the given file's serialized JSON, so any audio fields already
        // present there carry over.
        createFromJson(file.toJson());
    }

    public BoxAudioFile setArtist(String artist) {
        set(FIELD_ARTIST, artist);
        return this;
    }

    public String getArtist() {
        return getPropertyAsString(FIELD_ARTIST);
    }

    public BoxAudioFile setTitle(String title) {
        set(FIELD_TITLE, title);
        return this;
    }

    public String getTitle() {
        return getPropertyAsString(FIELD_TITLE);
    }

    /**
     * Duration is kept as text; nothing here parses or checks it.
     */
    public BoxAudioFile setDuration(String duration) {
        set(FIELD_DURATION, duration);
        return this;
    }

    public String getDuration() {
        return getPropertyAsString(FIELD_DURATION);
    }
}
