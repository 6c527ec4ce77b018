// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The text of one page, read once with PDFBox's text stripper. Each character of {@link #text()}
 * has the rectangle of its glyph in PDF coordinates (top above bottom); the word and line breaks
 * the stripper puts in have none.
 */
public final class NativeTextParser {

    @NonNull private final String text;
    @NonNull private final List<RectF> charRects = new ArrayList<>();

    NativeTextParser(@NonNull NativeDocument document, int pageIndex) {
        final StringBuilder builder = new StringBuilder();
        final float pageHeight = document.getPageSize(pageIndex).height;
        try {
            final PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition position : positions) {
                        final float left = position.getXDirAdj();
                        final float bottom = pageHeight - position.getYDirAdj();
                        final RectF rect = new RectF(left, bottom + position.getHeightDir(), left + position.getWidthDirAdj(), bottom);
                        final String unicode = position.getUnicode();
                        for (int i = 0; i < unicode.length(); i++) {
                            builder.append(unicode.charAt(i));
                            charRects.add(rect);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    builder.append(' ');
                    charRects.add(null);
                }

                @Override
                protected void writeLineSeparator() {
                    builder.append('\n');
                    charRects.add(null);
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            synchronized (document.pdf) {
                stripper.writeText(document.pdf, new StringWriter());
            }
        } catch (IOException e) {
            throw new IllegalStateException("The text of page " + pageIndex + " could not be read.", e);
        }
        text = builder.toString();
    }

    @NonNull
    public String text() {
        return text;
    }

    /** {@code length} characters from {@code start}, cut to the text. */
    @NonNull
    public String textForRange(int start, int length) {
        final int from = Math.max(0, Math.min(start, text.length()));
        return text.substring(from, Math.max(from, Math.min(text.length(), start + length)));
    }

    /** The text from the first to the last character whose glyph centre lies in the rectangle. */
    @NonNull
    public String textBoundedByRect(@NonNull RectF rect) {
        final int[] bounds = boundsIn(rect);
        return bounds == null ? "" : text.substring(bounds[0], bounds[1]);
    }

    public int count() {
        return text.length();
    }

    /** Line rectangles of the text {@link #textBoundedByRect(RectF)} gives. */
    @NonNull
    public List<RectF> textRectsBoundedByRect(@NonNull RectF rect, boolean flag1, boolean flag2) {
        final int[] bounds = boundsIn(rect);
        return bounds == null ? new ArrayList<RectF>() : range(bounds[0], bounds[1]).getRects();
    }

    /** The characters from {@code start} to {@code end} (exclusive), their glyphs joined per line. */
    @NonNull
    NativeTextRange range(int start, int end) {
        final List<RectF> lines = new ArrayList<>();
        RectF line = null;
        for (int i = Math.max(0, start); i < Math.min(end, charRects.size()); i++) {
            final RectF glyph = charRects.get(i);
            if (glyph == null) {
                continue;
            }
            final float height = glyph.top - glyph.bottom;
            if (line != null && Math.abs(line.bottom - glyph.bottom) <= height / 2 && glyph.left >= line.left) {
                line.set(line.left, Math.max(line.top, glyph.top), Math.max(line.right, glyph.right), Math.min(line.bottom, glyph.bottom));
            } else {
                line = new RectF(glyph);
                lines.add(line);
            }
        }
        return new NativeTextRange(lines);
    }

    /** The character whose glyph centre is nearest to the point, or -1 when the page has no text. */
    int charIndexAt(float x, float y) {
        int nearest = -1;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < charRects.size(); i++) {
            final RectF glyph = charRects.get(i);
            if (glyph == null) {
                continue;
            }
            final float dx = glyph.centerX() - x;
            final float dy = glyph.centerY() - y;
            if (dx * dx + dy * dy < nearestDistance) {
                nearestDistance = dx * dx + dy * dy;
                nearest = i;
            }
        }
        return nearest;
    }

    @Nullable
    private int[] boundsIn(@NonNull RectF rect) {
        final float minX = Math.min(rect.left, rect.right);
        final float maxX = Math.max(rect.left, rect.right);
        final float minY = Math.min(rect.top, rect.bottom);
        final float maxY = Math.max(rect.top, rect.bottom);
        int first = -1;
        int last = -1;
        for (int i = 0; i < charRects.size(); i++) {
            final RectF glyph = charRects.get(i);
            if (glyph != null && glyph.centerX() >= minX && glyph.centerX() <= maxX
                    && glyph.centerY() >= minY && glyph.centerY() <= maxY) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        return first < 0 ? null : new int[]{first, last + 1};
    }
}
