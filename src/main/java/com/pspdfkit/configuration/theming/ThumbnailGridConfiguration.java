package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

/**
 * Configuration of the thumbnail grid's appearance.
 * <p>
 * Use the {@link Builder} to make customizations.
 */
public abstract class ThumbnailGridConfiguration implements Parcelable {

    /**
     * This class creates a configuration object used to apply customized settings
     * to the thumbnail grid.
     */
    public static class Builder {

        private @ColorInt
        int backgroundColor;

        /**
         * Resource ids here are not validated; any int passed to the setters is kept as is.
         */
        private @StyleRes
        int itemLabelTextStyle;

        private @DrawableRes
        int itemLabelBackground;

        /**
         * Creates a configuration builder for the thumbnail grid.
         * Set the desired properties and call {@link Builder#build()} to generate
         * the configuration object.
         *
         * @param context Needed to retrieve the theme attributes.
         */
        public Builder(@NonNull Context context) {
            // Get the theme attributes.
            TypedArray attrs = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__ThumbnailGrid,
                    R.attr.pspdf__thumbnailGridStyle,
                    R.style.pspdf__ThumbnailGrid);

            // Theme value first; the light gray library color is used only when the style does not
            // define one.
            backgroundColor = attrs.getColor(R.styleable.pspdf__ThumbnailGrid_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_light));
            // Stores a style resource id, not a resolved style, so the id must stay valid for
            // whoever applies it later.
            itemLabelTextStyle = attrs.getResourceId(R.styleable.pspdf__ThumbnailGrid_pspdf__itemLabelTextStyle, R.style.pspdf__ThumbnailGridItemLabelDefStyle);
            // Holds a drawable resource id; the transparent circle is the default when the theme
            // sets nothing.
            itemLabelBackground = attrs.getResourceId(R.styleable.pspdf__ThumbnailGrid_pspdf__itemLabelBackground, R.drawable.pspdf__circle_shape_transparent);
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
         * Sets the text style of the thumbnail labels.
         *
         * @param itemLabelTextStyle The text style used to draw the label text.
         * @return The builder.
         */
        @NonNull
        public Builder setItemLabelTextStyle(@StyleRes int itemLabelTextStyle) {
            this.itemLabelTextStyle = itemLabelTextStyle;
            return this;
        }

        /**
         * Sets the background for the thumbnail labels.
         *
         * @param itemLabelBackground Background to be used as a label.
         * @return The builder.
         */
        @NonNull
        public Builder setItemLabelBackground(@DrawableRes int itemLabelBackground) {
            this.itemLabelBackground = itemLabelBackground;
            return this;
        }


        /**
         * This method uses the properties previously set in the {@link Builder} to
         * return a {@link ThumbnailGridConfiguration} with the same customized attributes.
         *
         * @return The configuration for the thumbnail grid.
         */
        @NonNull
        public ThumbnailGridConfiguration build() {
            // Values are copied into a new object, so reusing the builder afterwards does not
            // alter earlier results.
            return new ThumbnailGridThemeConfiguration(backgroundColor, itemLabelTextStyle, itemLabelBackground);
        }
    }

    @ColorInt
    abstract public int getBackgroundColor();

    @StyleRes
    abstract public int getItemLabelTextStyle();

    @DrawableRes
    abstract public int getItemLabelBackground();

}
