package com.pspdfkit.bookmarks;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

/**
 * Bookmarks are identified by uuid alone; name and sort key can change while the uuid and page
 * stay fixed for the object's lifetime.
 */
public class Bookmark implements Comparable<Bookmark> {

    @NonNull private final String uuid;
    /**
     * Null only through the restoring constructor; every public constructor takes a primitive
     * page.
     */
    @Nullable @IntRange(from = 0) private final Integer page;
    @Nullable private String name;

    @Nullable private Integer sortKey;
    /**
     * Set by setName and setSortKey and reset only by clearModified, so callers can detect edits
     * made since the last clear.
     */
    private boolean modified = false;

    /**
     * Restores an existing bookmark, including its sort key.
     */
    Bookmark(@NonNull String uuid, @Nullable String name, @Nullable Integer page, @Nullable Integer sortKey) {
        // The sort key is set only here or through setSortKey; public constructors leave it null.
        this.uuid = uuid;
        this.name = name;
        this.page = page;
        this.sortKey = sortKey;
    }

    /**
     * Instantiates a new Bookmark.
     * This is equivalent to {@link Bookmark#Bookmark(String, int)} but without setting name of this bookmark.
     *
     * @param page The number of a page which this {@link Bookmark} should be associated with.
     */
    public Bookmark(@IntRange(from = 0) int page) {
        this.name = null;
        this.page = page;
        // Each call yields a new random uuid, so two bookmarks built this way on the same page are
        // still unequal.
        this.uuid = UUID.randomUUID().toString();
    }

    public Bookmark(@Nullable String name, @IntRange(from = 0) int page) {
        this.name = name;
        this.page = page;
        this.uuid = UUID.randomUUID().toString();
    }

    public Bookmark(@NonNull String uuid, @Nullable String name, @IntRange(from = 0) int page) {
        this.uuid = uuid;
        this.name = name;
        this.page = page;
    }

    /**
     * A unique Bookmark identifier.
     */
    @NonNull public String getUuid() {
        return uuid;
    }

    /**
     * The number of a page which this {@link Bookmark} is associated with.
     */
    @Nullable public Integer getPage() {
        return page;
    }

    /**
     * Returns a custom bookmark name.
     *
     * @return {@link String} containing the custom bookmark name, null if this bookmark doesn't have a name set.
     */
    @Nullable public synchronized String getName() {
        return name;
    }

    public synchronized void setName(@Nullable String name) {
        this.name = name;
        modified = true;
    }

    /**
     * Returns the sort key of this bookmark.
     *
     * @return the sort key, or null if none was set.
     */
    @Nullable
    public synchronized Integer getSortKey() {
        return sortKey;
    }

    public synchronized void setSortKey(int sortKey) {
        this.sortKey = sortKey;
        modified = true;
    }

    public synchronized boolean isModified() {
        return modified;
    }

    public synchronized void clearModified() {
        modified = false;
    }

    /**
     * Compares the order of the provided {@code Bookmark} in respect to this one.
     * Sort keys are compared first, then page numbers; otherwise the bookmarks count as equal.
     *
     * @param bookmark The {@code Bookmark} we want to compare.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal
     * to, or greater than the specified object.
     */
    public int compareOrder(@Nullable Bookmark bookmark) {
        // A null argument counts as equal rather than throwing.
        if (bookmark == null) {
            return 0;
        }

        // Sort keys decide only when both sides have one; if either is missing, the pages are
        // compared instead.
        if (sortKey != null && bookmark.getSortKey() != null) {
            return sortKey.compareTo(bookmark.getSortKey());
        }

        if (page != null && bookmark.getPage() != null) {
            return page.compareTo(bookmark.getPage());
        }

        // Reached when neither both sort keys nor both pages are present.
        return 0;
    }

    /**
     * Equality and hash code use the uuid only; name, page, sort key and the modified flag are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bookmark bookmark = (Bookmark) o;

        return uuid.equals(bookmark.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "Bookmark{" +
                "uuid='" + uuid + '\'' +
                ", page=" + page +
                ", name='" + name + '\'' +
                ", sortKey=" + sortKey +
                '}';
    }

    @Override
    public int compareTo(@Nullable Bookmark bookmark) {
        return compareOrder(bookmark);
    }
}
