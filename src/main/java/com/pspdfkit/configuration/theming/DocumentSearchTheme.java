/*
 * Reads the document background colour and search-highlight styling from the current Android theme
 * into one theme object. The Builder constructor does all the work. It resolves each attribute
 * through the theme's pspdf__documentStyle reference, then the pspdf__Document style, and finally
 * a per-attribute default from library resources, or the literal 0.1 for the corner ratio.
 * Subclasses supply the getters, and build only hands back the object made in the constructor.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

/**
 * Configuration for the document background and its search result highlighting.
 */
public abstract class DocumentSearchTheme implements Parcelable {

    @ColorInt
    public abstract int getBackgroundColor();

    @ColorInt
    public abstract int getSearchResultBackgroundColor();

    @ColorInt
    public abstract int getSearchResultBorderColor();

    public abstract int getSearchResultBorderWidth();

    public abstract int getSearchResultPadding();

    public abstract int getSearchResultAnnotationPadding();

    public abstract int getSearchResultAnimationPadding();

    public abstract float getSearchResultCornerRadiusToHeightRatio();

    public abstract int getSearchResultCornerRadiusMin();

    public abstract int getSearchResultCornerRadiusMax();

    /**
     * Builds the theme from the {@code pspdf__documentStyle} theme attribute, falling back to the
     * {@code pspdf__Document} style and then to the library's resources.
     */
    public static class Builder {
        @NonNull private final DocumentSearchTheme theme;

        /**
         * Each Builder reads the theme once, so make a new Builder after the theme or
         * configuration changes.
         */
        public Builder(@NonNull Context context) {
            final Resources res = context.getResources();
            // A null attribute set means no XML attributes are consulted, so values come from the
            // default style attribute and then the default style resource.
            TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__Document, R.attr.pspdf__documentStyle, R.style.pspdf__Document);
            // The border width uses getDimensionPixelSize, which rounds and keeps any non-zero
            // width at least one pixel (0.4px becomes 1). The paddings and corner radii use
            // getDimensionPixelOffset, which truncates (0.4px becomes 0).
            theme = new DocumentThemeConfigurationImpl(
                    a.getColor(R.styleable.pspdf__Document_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_light)),
                    a.getColor(R.styleable.pspdf__Document_pspdf__searchResultBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_highlight)),
                    a.getColor(R.styleable.pspdf__Document_pspdf__searchResultBorderColor, ContextCompat.getColor(context, R.color.pspdf__color_black)),
                    a.getDimensionPixelSize(R.styleable.pspdf__Document_pspdf__searchResultBorderWidth, res.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width)),
                    a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultPadding, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding)),
                    a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultAnnotationPadding, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding)),
                    a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultAnimationPadding, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding)),
                    a.getFloat(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusToHeightRatio, 0.1f),
                    a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMin, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius)),
                    a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMax, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius)));
            // A recycled TypedArray must not be read again, so every value is copied into the
            // theme before this.
            a.recycle();
        }

        @NonNull
        public DocumentSearchTheme build() {
            // Returns the same instance on each call.
            return theme;
        }
    }
}
