package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.BufferTable;

/**
 * Text written directly on the page; the text is the annotation's contents.
 */
public class FreeTextAnnotation extends AbstractAnnotation {

    public FreeTextAnnotation(@NonNull BufferTable table) {
        super(table);
    }

    /**
     * Creates a free text annotation on the given page.
     *
     * @param pageIndex The page the text should be placed on.
     * @param bbRect    The rect of the text in PDF user space.
     * @param text      The text.
     */
    public FreeTextAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect, @Nullable String text) {
        super(pageIndex);
        properties.setRect(bbRect);
        // Key 2 holds the contents. NoteAnnotation stores its text under the same key.
        properties.setObject(2, text);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    /** Returns the text size in PDF points. */
    public float getTextSize() {
        return properties.getFloat(1002);
    }

    public void setTextSize(float textSize) {
        // getTextSize reads this key back, so the two keys must stay the same.
        properties.setObject(1002, textSize);
    }

    @ColorInt
    public int getTextColor() {
        // An unset colour reads as 0xFF000000: opaque black, with alpha 255 and RGB all 0.
        return properties.getIntOrDefault(1003, 0xFF000000);
    }

    public void setTextColor(@ColorInt int textColor) {
        properties.setObject(1003, textColor);
    }

    /**
     * The text is laid out again in its new bounds, so there is nothing to rescale.
     */
    @Override
    public void transformBounds(@NonNull RectF from, @NonNull RectF to) {
    }
}
