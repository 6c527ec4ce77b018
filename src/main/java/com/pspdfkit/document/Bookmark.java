/*
 * Models one bookmark of a PDF outline, built either from plain values or by reading a native
 * table recursively. The native constructor reads its entry's title, color, style flags and
 * action. It resolves a go-to action's page index to a page label through the given
 * AnnotationProvider. It then builds a Bookmark for each native item in the same way and keeps
 * only the titled ones, so calling it on the root builds the whole tree. The getters return the
 * fields as stored, and equals and hashCode agree on title, color, style, action and child count.
 */
package com.pspdfkit.document;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.annotations.actions.GotoAction;
import com.pspdfkit.framework.AnnotationProvider;
import com.pspdfkit.framework.ItemVectorTable;
import com.pspdfkit.framework.jni.Converters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Bookmark {
    /**
     * Used as the color when the native entry has no header.
     */
    public static final int DEFAULT_COLOR = -16777216;

    @Nullable
    private final String title;
    @ColorInt
    private final int color;
    /**
     * Holds 0 to 3 when built from a native table, derived from the enabled and visible flags.
     */
    private final int style;
    @NonNull
    private final List<Bookmark> children;

    /**
     * Stays null unless the action is a go-to action, in which case it holds the target page's
     * label.
     */
    @Nullable
    private String destination;
    @Nullable
    private AnnotationAction action;

    /**
     * Marks bookmark style values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookmarkStyleDef {

    }

    /**
     * Keeps the given children list itself, without a copy, and leaves destination and action
     * null.
     */
    public Bookmark(@Nullable String title,
                    @ColorInt int color,
                    int style,
                    @NonNull List<Bookmark> children) {
        this.title = title;
        this.color = color;
        this.style = style;
        this.children = children;
        this.destination = null;
    }

    public Bookmark(@NonNull AnnotationProvider pdfDocument,
                    @NonNull ItemVectorTable nativeBookmark) {
        // A field offset of 0 marks a missing title and gives null; otherwise the string is read
        // at that offset past bufferPosition.
        this.title = nativeBookmark.fieldOffset(8) != 0
                ? nativeBookmark.readString(nativeBookmark.fieldOffset(8)
                + nativeBookmark.bufferPosition)
                : null;

        this.color = nativeBookmark.getHeader() != null
                ? (int) nativeBookmark.getHeader().getValue()
                : DEFAULT_COLOR;

        // The flags combine like bits: enabled adds 1 and visible adds 2, so both give 3, only
        // visible gives 2 and neither leaves 0.
        int style = 0;
        if (nativeBookmark.isEnabled() && nativeBookmark.isVisible()) {
            style = 3;
        } else if (nativeBookmark.isEnabled()) {
            style = 1;
        } else if (nativeBookmark.isVisible()) {
            style = 2;
        }
        this.style = style;

        if (nativeBookmark.getMetadata() != null) {
            // Without metadata the action stays null, and so does the destination below.
            this.action = Converters.nativeActionToAction(nativeBookmark.getMetadata());
        }

        // Go-to actions resolve the label of their target page.
        if (this.action != null && this.action.getType() == ActionType.GOTO) {
            GotoAction nativeAction = (GotoAction) this.action;
            // Stores the label of the target page rather than its index, so destination is a
            // display string.
            this.destination = pdfDocument.getPageLabel(nativeAction.getPageIndex(), false);
        }

        // An entry with no items gets an empty list rather than null, so getChildren never returns
        // null for native bookmarks.
        if (nativeBookmark.getLength() == 0) {
            this.children = new ArrayList<>(0);
        } else {
            this.children = new ArrayList<>(nativeBookmark.getLength());
            for (int i = 0; i < nativeBookmark.getLength(); i++) {
                // Recursion uses the same document, so the child's whole subtree is built before
                // the check below. A skipped child also drops its own descendants, so children can
                // end up shorter than getLength().
                Bookmark bookmark = new Bookmark(pdfDocument, nativeBookmark.getItem(i));
                // Children without a title are skipped.
                if (bookmark.getTitle() != null && bookmark.getTitle().length() > 0) {
                    this.children.add(bookmark);
                }
            }
        }
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * @return the destination string resolved from the bookmark's go-to action, or {@code null}.
     */
    @Nullable
    public String getDestination() {
        return destination;
    }

    @BookmarkStyleDef
    public int getStyle() {
        return style;
    }

    @NonNull
    public List<Bookmark> getChildren() {
        // Returns the stored list itself, so changes made by the caller alter this bookmark and
        // its equality and hash.
        return children;
    }

    @Nullable
    public AnnotationAction getAction() {
        return action;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Bookmark bookmark = (Bookmark) o;

        // Of the children only their count is compared, as in hashCode, and the destination is
        // left out; two bookmarks with different subtrees of the same size can be equal.
        if (children.size() != bookmark.children.size()) {
            return false;
        }
        if (color != bookmark.color) {
            return false;
        }
        if (style != bookmark.style) {
            return false;
        }
        // Two null actions count as equal; otherwise the action's own equals decides.
        if (action != null
                ? !action.equals(bookmark.action)
                : bookmark.action != null) {
            return false;
        }
        return !(title != null
                ? !title.equals(bookmark.title)
                : bookmark.title != null);
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + color;
        result = 31 * result + style;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        // Only the child count enters the hash, as equals compares only the count.
        result = 31 * result + children.size();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out children and destination.
        return "Bookmark{"
                + "action=" + action
                + ", title='" + title + '\''
                + ", color=" + color
                + ", style=" + style
                + '}';
    }
}
