package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.BufferTable;

/**
 * A note: an icon on the page that opens its text contents.
 */
public class NoteAnnotation extends AbstractAnnotation {

    public NoteAnnotation(@NonNull BufferTable table) {
        super(table);
    }

    /**
     * Creates a note on the given page.
     *
     * @param pageIndex The page the note should be placed on.
     * @param bbRect    The rect of the note icon in PDF user space.
     * @param contents  The text of the note.
     * @param iconName  The name of the icon, such as "Comment".
     */
    public NoteAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect, @Nullable String contents, @Nullable String iconName) {
        super(pageIndex);
        properties.setRect(bbRect);
        // Key 2 holds the contents, the same key FreeTextAnnotation uses for its text.
        properties.setObject(2, contents);
        // Key 4000 holds the icon name, and the getter and setter use the same key. A null name is
        // stored as given.
        properties.setObject(4000, iconName);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    @Nullable
    public String getIconName() {
        return properties.getString(4000);
    }

    public void setIconName(@Nullable String iconName) {
        properties.setObject(4000, iconName);
    }

    /**
     * A note keeps the size of its icon, so there is nothing to rescale.
     */
    @Override
    public void transformBounds(@NonNull RectF from, @NonNull RectF to) {
    }
}
