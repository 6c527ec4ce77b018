package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

/**
 * Configuration of the thumbnail bar's appearance.
 * <p>
 * Use the {@link Builder} to make customizations.
 */
public abstract class ThumbnailBarConfiguration implements Parcelable {

    /**
     * This class creates a configuration object used to apply customized settings
     * to the thumbnail bar.
     */
    public static class Builder {

        /**
         * Colors hold ARGB ints, not resource ids; resolved once in the constructor.
         */
        private @ColorInt
        int backgroundColor;

        /**
         * Sizes are in pixels, as returned by getDimensionPixelSize, so density is already
         * applied.
         */
        private @IntRange(from = 1)
        int thumbnailWidth;

        private @IntRange(from = 1)
        int thumbnailHeight;

        private @ColorInt
        int thumbnailBorderColor;

        /**
         * Creates a configuration builder for the thumbnail bar.
         * Set the desired properties and call {@link Builder#build()} to generate
         * the configuration object.
         *
         * @param context Needed to retrieve the theme attributes.
         */
        public Builder(@NonNull Context context) {
            // Get the theme attributes.
            TypedArray attrs = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__ThumbnailBar,
                    R.attr.pspdf__thumbnailBarStyle,
                    R.style.pspdf__ThumbnailBar);
            Resources res = context.getResources();

            // The theme value wins; the library color resource is only the fallback when the theme
            // style leaves the attribute unset.
            backgroundColor = attrs.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color));
            thumbnailBorderColor = attrs.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor, ContextCompat.getColor(context, android.R.color.black));

            // Routed through the setters so a theme or dimension resolving to zero or less fails
            // here with the same exception as a caller passing it.
            setThumbnailWidth(attrs.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth,
                    res.getDimensionPixelSize(R.dimen.pspdf__thumbnail_width)));
            setThumbnailHeight(attrs.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight,
                    res.getDimensionPixelSize(R.dimen.pspdf__thumbnail_height)));

            // Make sure not to leak anything.
            attrs.recycle();
        }


        /**
         * Sets the background color.
         *
         * @param backgroundColor Color to be used for the background.
         * @return The builder.
         */
        @NonNull
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the desired width of a thumbnail.
         *
         * @param thumbnailWidth Width of a single thumbnail in the thumbnail bar.
         * @return The builder.
         */
        @NonNull
        public Builder setThumbnailWidth(@IntRange(from = 1) int thumbnailWidth) {
            // Zero is rejected too, matching the @IntRange(from = 1) contract every getter
            // promises.
            if (thumbnailWidth <= 0) {
                throw new IllegalArgumentException("Thumbnail width has to be larger than 0.");
            }

            this.thumbnailWidth = thumbnailWidth;
            return this;
        }

        /**
         * Sets the desired height of a thumbnail.
         *
         * @param thumbnailHeight Height of a single thumbnail in the thumbnail bar.
         * @return The builder.
         */
        @NonNull
        public Builder setThumbnailHeight(@IntRange(from = 1) int thumbnailHeight) {
            // Same rule as the width: a height of 0 or below throws instead of producing an
            // invisible thumbnail.
            if (thumbnailHeight <= 0) {
                throw new IllegalArgumentException("Thumbnail height has to be larger than 0.");
            }

            this.thumbnailHeight = thumbnailHeight;
            return this;
        }

        /**
         * Sets the desired color of the thumbnail border.
         *
         * @param thumbnailBorderColor Color of the border around a single thumbnail.
         * @return The builder.
         */
        @NonNull
        public Builder setThumbnailBorderColor(@ColorInt int thumbnailBorderColor) {
            this.thumbnailBorderColor = thumbnailBorderColor;
            return this;
        }


        /**
         * This method uses the properties previously set in the {@link Builder} to
         * return a {@link ThumbnailBarConfiguration} with the same customized attributes.
         *
         * @return The configuration for the thumbnail bar.
         */
        @NonNull
        public ThumbnailBarConfiguration build() {
            // Values are copied by value into a new object, so later setter calls on this builder
            // do not change configurations already built.
            return new ThumbnailBarThemeConfigurationImpl(backgroundColor, thumbnailWidth, thumbnailHeight, thumbnailBorderColor);
        }
    }

    /**
     * Packed ARGB color int, as taken from the theme or setBackgroundColor.
     */
    @ColorInt
    abstract public int getBackgroundColor();

    /**
     * Width in pixels; never below 1 for configurations made by the builder.
     */
    @IntRange(from = 1)
    abstract public int getThumbnailWidth();

    @IntRange(from = 1)
    abstract public int getThumbnailHeight();

    @ColorInt
    abstract public int getThumbnailBorderColor();

}
