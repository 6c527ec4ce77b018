/*
 * Repeats the editor's cursor-band computation outside the text watcher, posted after the keyboard
 * appears, so the listener receives bounds that match the post-keyboard layout.
 */
package com.pspdfkit.framework;

import android.graphics.Rect;
import android.graphics.RectF;

final class LayoutRunnable implements Runnable
{
    final AnnotationTextEditor owner;

    LayoutRunnable(final AnnotationTextEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Before the first layout, or without a listener or annotation, there is nothing to
        // compute or report.
        if (this.owner.getLayout() == null || this.owner.listener == null || this.owner.annotation == null) {
            return;
        }
        final RectF bounds = this.owner.annotation.getBoundingBox();
        MatrixUtils.transformRect(bounds, this.owner.matrix);
        final Rect lineBounds = new Rect();
        this.owner.getLineBounds(this.owner.getLayout().getLineForOffset(this.owner.getSelectionStart()), lineBounds);
        lineBounds.offset(-this.owner.getScrollX(), -this.owner.getScrollY());
        // The band is ten line heights tall: with 20 px lines, 200 px centred on the cursor line
        // and clamped to the annotation box.
        final float boundsHeight = this.owner.getLineHeight() * 10;
        final float top = MathUtils.clamp(bounds.top + lineBounds.centerY() - boundsHeight / 2.0f, bounds.top, bounds.bottom);
        final float bottom = MathUtils.clamp(top + boundsHeight, bounds.top, bounds.bottom);
        bounds.top = top;
        bounds.bottom = bottom;
        // Converted back to PDF space, because onBoundsChanged expects PDF coordinates.
        MatrixUtils.inverseTransformRect(bounds, this.owner.matrix);
        this.owner.listener.onBoundsChanged(bounds);
    }
}
