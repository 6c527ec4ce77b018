package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.image.BitmapLoader;
import com.pspdfkit.utils.Size;

import rx.Single;
import rx.functions.Func1;

/**
 * Places image stamps on pages, sized by these settings.
 */
public final class PageSizeCalculator {

    /**
     * Lower bounds in page units, applied by the clamp, so very small images still give a stamp of
     * usable size.
     */
    float minWidth = 32f;
    float minHeight = 32f;

    public boolean keepAspectRatio = true;

    public float targetWidth = 250f;
    public float targetHeight = 250f;

    @NonNull
    public final Context context;

    public PageSizeCalculator(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Loads the image and makes a stamp of it, centred on the point (PDF coordinates) of the page
     * and sized to fit the target size and the page.
     */
    @NonNull
    public Single<StampAnnotation> createStamp(@NonNull final PdfDocument document, final int pageIndex,
                                              @NonNull final PointF point, @NonNull Uri image) {
        final PageSizeCalculator calculator = this;
        return BitmapLoader.loadBitmapAsync(context, image).map(new Func1<Bitmap, PageInfo>() {
            @Override
            public PageInfo call(Bitmap bitmap) {
                return new PageInfo(bitmap);
            }
        }).map(new Func1<PageInfo, StampAnnotation>() {
            @Override
            public final StampAnnotation call(final PageInfo pageInfo) {
                // The page size is the upper bound of the clamp and also the bounds the box is kept
                // inside.
                final Size pageSize = document.getPageSize(pageIndex);
                float width = calculator.targetWidth;
                float height = calculator.targetHeight;
                if (calculator.keepAspectRatio) {
                    final int imageWidth = pageInfo.width;
                    final int imageHeight = pageInfo.height;
                    // If the ratios already match and the image is not smaller than the target, the target
                    // size is used as it stands. For example, a 250x250 target and a 500x500 image skip the fitting.
                    if (width / height != (float) imageWidth / imageHeight
                            || (imageWidth < width && imageHeight < height)) {
                        // Fit the image rectangle into the target rectangle, keeping the image's aspect ratio.
                        final RectF targetRect = new RectF(0f, 0f, width, height);
                        final RectF imageRect = new RectF(0f, 0f, imageWidth, imageHeight);
                        final RectF fittedRect;
                        // An image smaller than the target in both directions keeps its own size and is
                        // never upscaled.
                        if (imageRect.width() < targetRect.width() && imageRect.height() < targetRect.height()) {
                            fittedRect = new RectF(imageRect);
                        } else {
                            // Scale by the side that limits the fit. For example, a 500x250 image (ratio
                            // 2) in a 250x250 target gives scale 250/500 = 0.5, so the result is 250x125.
                            final float scale = imageRect.width() / imageRect.height() >= targetRect.width() / targetRect.height()
                                    ? targetRect.width() / imageRect.width()
                                    : targetRect.height() / imageRect.height();
                            final float scaledWidth = imageRect.width() * scale;
                            final float scaledHeight = imageRect.height() * scale;
                            // Centring only moves left and top; only the fitted width and height are used
                            // below.
                            final float left = targetRect.left + (targetRect.width() - scaledWidth) / 2f;
                            final float top = targetRect.top + (targetRect.height() - scaledHeight) / 2f;
                            fittedRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
                        }
                        width = fittedRect.width();
                        height = fittedRect.height();
                    }
                }
                // The clamp runs after fitting, so the stamp never drops below minWidth/minHeight and
                // never grows past the page. Clamping one axis on its own can change the aspect ratio.
                final float annotationWidth = MathUtils.clamp(width, calculator.minWidth, pageSize.width);
                final float annotationHeight = MathUtils.clamp(height, calculator.minHeight, pageSize.height);
                final RectF boundingBox = RectUtils.createRect(point.x, point.y, annotationWidth, annotationHeight);
                // PDF page coordinates grow upward, so the bounds rect has top = page height and bottom =
                // 0.
                RectUtils.clipTo(boundingBox, new RectF(0f, pageSize.height, pageSize.width, 0f));
                return new StampAnnotation(pageIndex, boundingBox, pageInfo.content);
            }
        });
    }
}
