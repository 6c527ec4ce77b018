/*
 * Holds the pattern, color, orientation and page size chosen for a new page background, starting
 * from fixed defaults. The nested enums pair each option with its processor value, preview
 * drawable, title or color. The static helpers look options up by declaration order, so the
 * position of each constant is part of the contract. The document's size is stored on the shared
 * USE_DOCUMENT_SIZE constant, not on the instance.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.processor.PageBackground;
import com.pspdfkit.document.processor.PageSizes;
import com.pspdfkit.utils.Size;

public final class PageBackgroundSettings {
    /**
     * values()[0] is BLANK, so reordering the constants changes the default pattern.
     */
    private static final PagePattern DEFAULT_PATTERN = PagePattern.values()[0];
    private static final PageColor DEFAULT_COLOR = PageColor.values()[0];
    /**
     * Index 1, which the orientation comment maps to portrait.
     */
    private static final int DEFAULT_INDEX = PageIndices.FIRST_INDEX;
    private static final PageSize DEFAULT_SIZE = PageSize.USE_DOCUMENT_SIZE;

    @NonNull
    PagePattern pattern;
    @NonNull
    PageColor color;
    /** The orientation: {@link PageIndices#FIRST_INDEX} portrait, {@link PageIndices#SECOND_INDEX} landscape. */
    @NonNull
    int orientation;
    @NonNull
    PageSize pageSize = DEFAULT_SIZE;

    public PageBackgroundSettings(@NonNull Size documentSize) {
        this.pattern = DEFAULT_PATTERN;
        this.color = DEFAULT_COLOR;
        this.orientation = DEFAULT_INDEX;
        // Writes into the USE_DOCUMENT_SIZE constant itself, which every instance shares, so the
        // most recently constructed settings decide what getSize returns for that constant.
        this.pageSize.size = documentSize;
    }

    static final class PageIndices {
        public static final int FIRST_INDEX = 1;
        public static final int SECOND_INDEX = 2;
        private static final int[] indexValues = new int[]{FIRST_INDEX, SECOND_INDEX};
    }

    static enum PagePattern {
        /**
         * BLANK has no preview drawable, so -1 stands in for a resource id.
         */
        BLANK(PageBackground.BLANK, -1, R.string.pspdf__page_pattern_none),
        DOTS_5MM(PageBackground.DOTS_5MM, R.drawable.pspdf__bg_page_pattern_5mm_dot,
                R.string.pspdf__page_pattern_dot_5mm),
        GRID_5MM(PageBackground.GRID_5MM, R.drawable.pspdf__bg_page_pattern_5mm_square,
                R.string.pspdf__page_pattern_grid_5mm),
        LINES_5MM(PageBackground.LINES_5MM, R.drawable.pspdf__bg_page_pattern_5mm_line,
                R.string.pspdf__page_pattern_line_5mm),
        LINES_7MM(PageBackground.LINES_7MM, R.drawable.pspdf__bg_page_pattern_7mm_line,
                R.string.pspdf__page_pattern_line_7mm);

        @DrawableRes
        final int drawableRes;
        @NonNull
        final PageBackground template;
        @StringRes
        final int title;

        private PagePattern(@NonNull PageBackground documentPattern, @DrawableRes int drawableRes, @StringRes int titleRes) {
            this.template = documentPattern;
            this.drawableRes = drawableRes;
            this.title = titleRes;
        }
    }

    static enum PageColor {
        /**
         * Declaration order matters: index 0 is the default color, and colorAt and setColor index
         * into this order.
         */
        COLOR_OPTION_1(Color.rgb(255, 255, 255)),
        COLOR_OPTION_2(Color.rgb(246, 243, 231)),
        COLOR_OPTION_3(Color.rgb(250, 245, 216)),
        COLOR_OPTION_4(Color.rgb(241, 236, 121)),
        COLOR_OPTION_5(Color.rgb(58, 100, 194));

        @ColorInt
        final int colorValue;

        private PageColor(@ColorInt int colorValue) {
            this.colorValue = colorValue;
        }
    }

    enum PageSize {
        /**
         * Has no fixed size; the constructor supplies the document size.
         */
        USE_DOCUMENT_SIZE(null),
        A4(PageSizes.A4),
        A5(PageSizes.A5),
        US_LEGAL(PageSizes.US_LEGAL),
        US_LETTER(PageSizes.US_LETTER);

        @Nullable
        private final Size defaultSize;
        Size size;

        private PageSize(@Nullable Size defaultSize) {
            this.defaultSize = defaultSize;
        }

        /**
         * Fixed-size constants return their PageSizes value, so only USE_DOCUMENT_SIZE reads the
         * mutable field, which is null until some settings object has been constructed.
         */
        public final Size getSize() {
            if (this.defaultSize != null) {
                return this.defaultSize;
            }
            return this.size;
        }
    }

    @NonNull
    public static PagePattern patternAt(int index) {
        // Indices follow declaration order (0 is BLANK, 4 is LINES_7MM); anything outside 0 to
        // patternCount()-1 throws ArrayIndexOutOfBoundsException.
        return PagePattern.values()[index];
    }

    public static int patternCount() {
        return PagePattern.values().length;
    }

    @NonNull
    public static PageColor colorAt(int index) {
        return PageColor.values()[index];
    }

    public static int colorCount() {
        return PageColor.values().length;
    }

    public final void setColor(int index) {
        // Uses the same indexing as colorAt, so setColor(4) selects COLOR_OPTION_5 and an index of
        // 5 or more throws.
        this.color = PageColor.values()[index];
    }
}
