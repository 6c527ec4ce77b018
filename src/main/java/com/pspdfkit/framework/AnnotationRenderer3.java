package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of a page that draws annotations rendered apart from the page bitmap, each as its own
 * bitmap at the zoom it was rendered at. The page bitmap already shows the document's
 * annotations; this layer holds only bitmaps handed to it, and draws nothing while it holds none.
 */
public final class AnnotationRenderer3 extends PageView.PageComponent {

    /**
     * One rendered annotation: its bitmap and where it goes, in page pixels at the rendered zoom.
     */
    public static final class AnnotationBitmap {
        /**
         * The pixels are drawn at bounds, scaled by the paint's filter when the page zoom differs
         * from the zoom they were rendered at.
         */
        @NonNull public final Bitmap bitmap;
        @NonNull public final RectF bounds;
        /**
         * Starts false, and nothing in this class sets it.
         */
        public boolean isReady;

        public AnnotationBitmap(@NonNull Bitmap bitmap, @NonNull RectF bounds) {
            this.bitmap = bitmap;
            this.bounds = bounds;
        }
    }

    @NonNull public final List<AnnotationBitmap> renderedBitmaps = new ArrayList<>();
    /**
     * Kept apart from renderedBitmaps so that each list matches its own zoom field.
     */
    @NonNull public final List<AnnotationBitmap> fallbackBitmaps = new ArrayList<>();
    public float renderedZoom;
    public float fallbackZoom;
    /**
     * Bitmap filtering smooths the bitmaps when they are drawn scaled away from their rendered
     * zoom.
     */
    @NonNull public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    @NonNull public final Rect visibleRect = new Rect();

    public AnnotationRenderer3(PageView pageView, PageLayout.PageState state) {
        super(pageView, state);
    }

    @Override
    public void release() {
        // The lists are only cleared; no bitmap is recycled here.
        renderedBitmaps.clear();
        fallbackBitmaps.clear();
        // Both zooms go back to 0, the value they hold before anything is rendered.
        renderedZoom = 0;
        fallbackZoom = 0;
    }
}
