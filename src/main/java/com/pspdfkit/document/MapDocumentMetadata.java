/*
 * Implements DocumentMetadata over a HashMap of metadata strings. getMetadata hands out that map,
 * so the base class's title, author and date getters read their entries from it. Equality compares
 * the map against any DocumentMetadata, and a Parcel carries the map as one value that CREATOR
 * reads back.
 */
package com.pspdfkit.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.HashMap;

public final class MapDocumentMetadata extends DocumentMetadata {
    @NonNull
    private final HashMap<String, String> metadata;

    @Override
    @NonNull
    public final HashMap<String, String> getMetadata() {
        return this.metadata;
    }

    @Override
    @NonNull
    public final String toString() {
        return "PSPDFDocumentMetadata{metadata=" + this.metadata + "}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Matches any DocumentMetadata subclass whose map is equal, not only MapDocumentMetadata.
        if (obj instanceof DocumentMetadata) {
            return this.metadata.equals(((DocumentMetadata) obj).getMetadata());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Derived only from the map, so two instances with equal maps get equal hashes.
        return this.metadata.hashCode() ^ 1000003;
    }

    public MapDocumentMetadata(@NonNull HashMap<String, String> metadata) {
        // Rejecting null here means getMetadata never returns null.
        if (metadata == null) {
            throw new NullPointerException("Null metadata");
        }
        this.metadata = metadata;
    }

    public static final Parcelable.Creator<MapDocumentMetadata> CREATOR = new Parcelable.Creator<MapDocumentMetadata>() {
        @Override
        public MapDocumentMetadata createFromParcel(Parcel in) {
            return new MapDocumentMetadata(in);
        }

        @Override
        public MapDocumentMetadata[] newArray(int size) {
            return new MapDocumentMetadata[size];
        }
    };
    private static final ClassLoader CLASS_LOADER = MapDocumentMetadata.class.getClassLoader();

    private MapDocumentMetadata(Parcel in) {
        // Reads the single value written by writeToParcel, so both methods must keep writing and
        // reading exactly one value.
        this((HashMap<String, String>) in.readValue(CLASS_LOADER));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.metadata);
    }
}
