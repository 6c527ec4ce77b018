// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.utils.Size;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * One page of a {@link NativeDocument}: its boxes, its text and its rendering.
 */
public final class NativePage {

    @NonNull private final NativeDocument document;
    private final int pageIndex;
    @Nullable private NativeTextParser textParser;

    NativePage(@NonNull NativeDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @NonNull
    public synchronized NativeTextParser getTextParser() {
        if (textParser == null) {
            textParser = new NativeTextParser(document, pageIndex);
        }
        return textParser;
    }

    /** The box in PDF coordinates (top above bottom), or null when the page does not set it. */
    @Nullable
    public RectF getBox(@NonNull NativePageBox box) {
        synchronized (document.pdf) {
            final PDPage page = document.pdf.getPage(pageIndex);
            final COSName key = box == NativePageBox.CROP_BOX ? COSName.CROP_BOX : COSName.MEDIA_BOX;
            if (page.getCOSObject().getDictionaryObject(key) == null) {
                return null;
            }
            final PDRectangle r = box == NativePageBox.CROP_BOX ? page.getCropBox() : page.getMediaBox();
            return new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
        }
    }

    /**
     * Renders the page scaled to {@code width} x {@code height} pixels into the bitmap, whose
     * top-left pixel shows the point ({@code x}, {@code y}) of that scaled page.
     */
    public void renderPage(@NonNull Bitmap bitmap, int x, int y, int width, int height, @NonNull NativePageRenderingConfig config) {
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final BufferedImage image = new BufferedImage(bitmapWidth, bitmapHeight, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = image.createGraphics();
        final Color background = new Color(config.backgroundColor, true);
        graphics.setBackground(background);
        graphics.setColor(background);
        graphics.fillRect(0, 0, bitmapWidth, bitmapHeight);
        graphics.translate(-x, -y);
        final Size size = document.getPageSize(pageIndex);
        try {
            synchronized (document.pdf) {
                new PDFRenderer(document.pdf).renderPageToGraphics(pageIndex, graphics, width / size.width, height / size.height);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Page " + pageIndex + " could not be rendered.", e);
        } finally {
            graphics.dispose();
        }
        final int[] pixels = image.getRGB(0, 0, bitmapWidth, bitmapHeight, null, 0, bitmapWidth);
        bitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
    }

    /** Renders the whole page into the bitmap, reusing the pixels kept under {@code key} when they fit. */
    public void renderPageWithCache(@NonNull Bitmap bitmap, @NonNull NativePageCache cache, @NonNull String key, @NonNull NativePageRenderingConfig config) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] cached = cache.get(key, width, height);
        if (cached != null) {
            bitmap.setPixels(cached, 0, width, 0, 0, width, height);
            return;
        }
        renderPage(bitmap, 0, 0, width, height, config);
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        cache.put(key, width, height, pixels);
    }
}
