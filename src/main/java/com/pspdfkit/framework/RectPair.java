/*
 * Combines a base rect and an offset rect into one rectangle: each edge getter adds the matching
 * edges of the two rects.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

public final class RectPair {
    @NonNull
    RectF m_firstRect = new RectF();
    @NonNull
    RectF m_secondRect = new RectF();

    public final float getWidth() {
        return Math.abs(m_firstRect.right + m_secondRect.right - (m_firstRect.left + m_secondRect.left));
    }

    /**
     * For example, tops 100 and -10 with bottoms 20 and 5 give |90 - 25| = 65, whichever of top or
     * bottom is larger.
     */
    public final float getHeight() {
        return Math.abs(m_firstRect.top + m_secondRect.top - (m_firstRect.bottom + m_secondRect.bottom));
    }

    public final float getLeft() {
        return m_firstRect.left + m_secondRect.left;
    }

    public final float getRight() {
        return m_firstRect.right + m_secondRect.right;
    }

    public final float getTop() {
        return m_firstRect.top + m_secondRect.top;
    }

    public final float getBottom() {
        return m_firstRect.bottom + m_secondRect.bottom;
    }
}
