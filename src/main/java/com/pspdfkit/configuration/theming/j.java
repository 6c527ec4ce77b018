package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;

/**
 * Configuration for the document's search result highlighting.
 */
public abstract class j implements Parcelable {

    /**
     * @return Document background color.
     */
    @ColorInt
    public abstract int a();

    /**
     * @return Search results background highlight color.
     */
    @ColorInt
    public abstract int b();

    /**
     * @return Search results border color.
     */
    @ColorInt
    public abstract int c();

    /**
     * @return The width of the search result border.
     */
    @IntRange(from = 0)
    public abstract int d();

    /**
     * @return The amount of padding to add around the search result bounding box.
     */
    @IntRange(from = 0)
    public abstract int e();

    /**
     * @return The amount of padding to add around the annotation rectangle to get the bounding box for search results.
     */
    @IntRange(from = 0)
    public abstract int f();

    /**
     * @return The amount of padding to add around the search result bounding box for animation.
     */
    @IntRange(from = 0)
    public abstract int g();

    /**
     * @return With which amount to multiply the height of a search result highlight to get the corner radius.
     */
    @FloatRange(from = 0.0)
    public abstract float h();

    /**
     * @return The minimum corner radius for search result highlights.
     */
    @IntRange(from = 0)
    public abstract int i();

    /**
     * @return The maximum corner radius for search result highlights.
     */
    @IntRange(from = 0)
    public abstract int j();


    /**
     * Builder class for creating {@link j}
     * instances.
     */
    public static class a {
        @ColorInt private int a;
        @ColorInt private int b_3;
        @ColorInt private int c_3;
        @IntRange(from = 0) private int d_2;
        @IntRange(from = 0) private int e;
        @IntRange(from = 0) private int f;
        @IntRange(from = 0) private int g;
        @FloatRange(from = 0.0) private float h;
        @IntRange(from = 0) private int i;
        @IntRange(from = 0) private int j_2;

        /**
         * Create a new builder for {@link j} instances.
         *
         * @param context This context is used to fetch color/dimension resources from it.
         */
        public a(@NonNull Context context) {
            final Resources res = context.getResources();
            // Theme attributes are resolved from the pspdf__documentStyle attribute, falling back
            // to the pspdf__Document style. Each read below also has its own resource default for
            // when the attribute is absent.
            TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__Document, R.attr.pspdf__documentStyle, R.style.pspdf__Document);
            //noinspection ConstantConditions
            a = themeAttributes.getColor(R.styleable.pspdf__Document_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_light));
            //noinspection ConstantConditions
            b_3 = themeAttributes.getColor(R.styleable.pspdf__Document_pspdf__searchResultBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_highlight));
            //noinspection ConstantConditions
            c_3 = themeAttributes.getColor(R.styleable.pspdf__Document_pspdf__searchResultBorderColor, ContextCompat.getColor(context, R.color.pspdf__color_black));
            //noinspection ConstantConditions
            d_2 = themeAttributes.getDimensionPixelSize(R.styleable.pspdf__Document_pspdf__searchResultBorderWidth, res.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));
            e = themeAttributes.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultPadding, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));
            f = themeAttributes.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultAnnotationPadding, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));
            g = themeAttributes.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultAnimationPadding, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));
            // The ratio has a literal default rather than a resource. For example, a 40 px high
            // highlight at 0.1 gives a 4 px corner radius, which is meant to fall between the
            // minimum and maximum radii read next.
            h = themeAttributes.getFloat(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusToHeightRatio, 0.1f);
            i = themeAttributes.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMin, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));
            j_2 = themeAttributes.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMax, res.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius));
            // The TypedArray must be recycled only after every attribute has been read. Reading
            // from it afterwards is not allowed.
            themeAttributes.recycle();
        }

        /**
         * Sets the document background color.
         */
        @Deprecated
        @NonNull
        public a a(@ColorInt int backgroundColor) {
            this.a = backgroundColor;
            return this;
        }

        /**
         * Sets the search results background highlight color.
         */
        @Deprecated
        @NonNull
        public a b(@ColorInt int searchResultBackgroundColor) {
            this.b_3 = searchResultBackgroundColor;
            return this;
        }

        /**
         * Sets the search results border color.
         */
        @Deprecated
        @NonNull
        public a c(@ColorInt int searchResultBorderColor) {
            this.c_3 = searchResultBorderColor;
            return this;
        }

        /**
         * Sets the document background color.
         */
        @NonNull
        public a d(@ColorInt int backgroundColor) {
            this.a = backgroundColor;
            return this;
        }

        /**
         * Sets the search results background highlight color.
         */
        @NonNull
        public a e(@ColorInt int searchResultBackgroundColor) {
            this.b_3 = searchResultBackgroundColor;
            return this;
        }

        /**
         * Sets the search results border color.
         */
        @NonNull
        public a f(@ColorInt int searchResultBorderColor) {
            this.c_3 = searchResultBorderColor;
            return this;
        }

        /**
         * Sets the width of the search result border.
         */
        @NonNull
        public a g(@IntRange(from = 0) int searchResultBorderWidth) {
            this.d_2 = searchResultBorderWidth;
            return this;
        }

        /**
         * Sets the amount of padding to add around the search result bounding box.
         */
        @NonNull
        public a h(@IntRange(from = 0) int searchResultPadding) {
            this.e = searchResultPadding;
            return this;
        }

        /**
         * Sets the amount of padding to add around the annotation rectangle to get the bounding box for search results.
         */
        @NonNull
        public a i(@IntRange(from = 0) int searchResultAnnotationPadding) {
            this.f = searchResultAnnotationPadding;
            return this;
        }

        /**
         * Sets the amount of padding to add around the search result bounding box for animation.
         */
        @NonNull
        public a j(@IntRange(from = 0) int searchResultAnimationPadding) {
            this.g = searchResultAnimationPadding;
            return this;
        }

        /**
         * Sets with which amount to multiply the height of a search result highlight to get the corner radius.
         */
        @NonNull
        public a a(@FloatRange(from = 0.0) float searchResultCornerRadiusToHeightRatio) {
            this.h = searchResultCornerRadiusToHeightRatio;
            return this;
        }

        /**
         * Sets the minimum corner radius for search result highlights.
         */
        @NonNull
        public a k(@IntRange(from = 0) int searchResultCornerRadiusMin) {
            this.i = searchResultCornerRadiusMin;
            return this;
        }

        /**
         * Sets the maximum corner radius for search result highlights.
         */
        @NonNull
        public a l(@IntRange(from = 0) int searchResultCornerRadiusMax) {
            this.j_2 = searchResultCornerRadiusMax;
            return this;
        }

        /**
         * @return Built {@link j}.
         */
        @NonNull
        public j a() {
            return new c(a, b_3, c_3,
                    d_2, e, f, g,
                    h, i, j_2);
        }
    }
}
