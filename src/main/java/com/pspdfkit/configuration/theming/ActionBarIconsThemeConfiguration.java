package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

/**
 * Immutable set of action bar icon colors and drawable resources, built through its Builder and
 * passed around as a Parcelable.
 */
public abstract class ActionBarIconsThemeConfiguration implements Parcelable {

    /**
     * Return the main color that is applied to all icons in the actionbar.
     */
    @ColorInt
    public abstract int getIconsColor();

    /**
     * Return the main color that is applied to all activated icons in the actionbar.
     */
    @ColorInt
    public abstract int getIconsColorActivated();

    /**
     * Return the image resource to be used for the outline icon.
     */
    @DrawableRes
    public abstract int getOutlineIcon();

    /**
     * Return the image resource to be used for the search icon.
     */
    @DrawableRes
    public abstract int getSearchIcon();

    /**
     * Return the image resource to be used for the thumbnail grid icon.
     */
    @DrawableRes
    public abstract int getThumbnailGridIcon();

    /**
     * Return the image resource to be used for the edit annotations icon.
     */
    @DrawableRes
    public abstract int getEditAnnotationsIcon();

    /**
     * Return the image resource to be used for the share icon.
     */
    @DrawableRes
    public abstract int getShareIcon();

    /**
     * Return the image resource to be used for the print icon.
     */
    @DrawableRes
    public abstract int getPrintIcon();

    /**
     * Return the image resource to be used for the activated outline icon.
     */
    @DrawableRes
    public abstract int getOutlineIconActivated();

    /**
     * Return the image resource to be used for the activated search icon.
     */
    @DrawableRes
    public abstract int getSearchIconActivated();

    /**
     * Return the image resource to be used for the activated thumbnail grid icon.
     */
    @DrawableRes
    public abstract int getThumbnailGridIconActivated();

    /**
     * A builder for creating a {@link ActionBarIconsThemeConfiguration}.
     */
    public static class Builder {
        /**
         * Every field is filled from the theme in the constructor, so an unset field never reaches
         * build() as zero.
         */
        @ColorInt private int iconsColor;
        @ColorInt private int iconsColorActivated;
        @DrawableRes private int outlineIcon;
        @DrawableRes private int searchIcon;
        @DrawableRes private int thumbnailGridIcon;
        @DrawableRes private int editAnnotationsIcon;
        @DrawableRes private int shareIcon;
        @DrawableRes private int printIcon;
        @DrawableRes private int outlineIconActivated;
        @DrawableRes private int searchIconActivated;
        @DrawableRes private int thumbnailGridIconActivated;

        public Builder (@NonNull Context context) {
            // Values come from the pspdf__actionBarIconsStyle theme attribute, falling back to the
            // pspdf__ActionBarIcons style; with a null AttributeSet only theme and style values
            // count.
            TypedArray iconAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle,
                    R.style.pspdf__ActionBarIcons);
            // Both the normal and the activated color default to the same white resource, so
            // activated icons only look different if the theme sets a different color.
            iconsColor = iconAttributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            // getResourceId returns the given drawable only when the attribute is missing or not a
            // resource reference.
            outlineIcon = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon,
                    R.drawable.pspdf__ic_outline);
            searchIcon = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon,
                    R.drawable.pspdf__ic_search);
            thumbnailGridIcon = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon,
                    R.drawable.pspdf__ic_thumbnails);
            // The edit annotations, share and print icons have no activated variants in this
            // configuration.
            editAnnotationsIcon = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon,
                    R.drawable.pspdf__ic_edit_annotations);
            shareIcon = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon,
                    R.drawable.pspdf__ic_share);
            printIcon = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon,
                    R.drawable.pspdf__ic_print);
            iconsColorActivated = iconAttributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            // The outline and search activated icons default to the same drawables as their normal
            // icons; only the grid icon has its own activated default.
            outlineIconActivated = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated,
                    R.drawable.pspdf__ic_outline);
            searchIconActivated = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated,
                    R.drawable.pspdf__ic_search);
            thumbnailGridIconActivated = iconAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated,
                    R.drawable.pspdf__ic_thumbnails_active);
            // Must come after the last read from the TypedArray, since a recycled array may not be
            // used again.
            iconAttributes.recycle();
        }

        /**
         * Set the main color that is applied to all icons in the actionbar.
         */
        @NonNull
        public Builder setIconsColor(@ColorInt int iconsColor) {
            // Setters store values as given: colors are not checked, and resource ids are not
            // checked to exist.
            this.iconsColor = iconsColor;
            return this;
        }

        /**
         * Set the main color that is applied to all activated icons in the actionbar.
         */
        @NonNull
        public Builder setIconsColorActivated(@ColorInt int iconsColorActivated) {
            this.iconsColorActivated = iconsColorActivated;
            return this;
        }

        /**
         * Set the image resource to be used for the outline icon.
         */
        @NonNull
        public Builder setOutlineIcon(@DrawableRes int icon) {
            this.outlineIcon = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the search icon.
         */
        @NonNull
        public Builder setSearchIcon(@DrawableRes int icon) {
            this.searchIcon = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the thumbnail grid icon.
         */
        @NonNull
        public Builder setThumbnailGridIcon(@DrawableRes int icon) {
            this.thumbnailGridIcon = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the edit annotations icon.
         */
        @NonNull
        public Builder setEditAnnotationsIcon(@DrawableRes int icon) {
            this.editAnnotationsIcon = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the share icon.
         */
        @NonNull
        public Builder setShareIcon(@DrawableRes int icon) {
            this.shareIcon = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the print icon.
         */
        public Builder setPrintIcon(@DrawableRes int icon) {
            // Unlike the other setters this one lacks NonNull, though it also always returns this
            // builder.
            this.printIcon = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the activated outline icon.
         */
        @NonNull
        public Builder setOutlineIconActivated(@DrawableRes int icon) {
            this.outlineIconActivated = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the activated search icon.
         */
        @NonNull
        public Builder setSearchIconActivated(@DrawableRes int icon) {
            this.searchIconActivated = icon;
            return this;
        }

        /**
         * Set the image resource to be used for the activated thumbnail grid icon.
         */
        @NonNull
        public Builder setThumbnailGridIconActivated(@DrawableRes int icon) {
            this.thumbnailGridIconActivated = icon;
            return this;
        }

        /**
         * Builds (immutable) {@link ActionBarIconsThemeConfiguration}s based on the current state of this {@link Builder}.
         */
        @NonNull
        public ActionBarIconsThemeConfiguration build() {
            // Argument order must match the Impl constructor, since all eleven parameters are ints
            // and a swap would not be caught at compile time.
            return new ActionBarIconsThemeConfigurationImpl(iconsColor, iconsColorActivated, outlineIcon, searchIcon, thumbnailGridIcon,
                    editAnnotationsIcon, shareIcon, printIcon, outlineIconActivated, searchIconActivated, thumbnailGridIconActivated);
        }

    }
}
