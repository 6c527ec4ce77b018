package com.pspdfkit.configuration;

import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFit;
import com.pspdfkit.configuration.page.ScrollDirection;
import com.pspdfkit.configuration.page.ScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.theming.DocumentSearchTheme;
import com.pspdfkit.configuration.theming.PasswordViewTheme;
import com.pspdfkit.framework.MathUtils;

/**
 * Immutable configuration data, created through its {@link Builder}.
 */
public abstract class PSPDFConfiguration implements Parcelable {

    /**
     * Marker for "no placeholder", kept apart from null, which getPlaceholderRes may also return.
     */
    public static final Integer NO_RESOURCE_ID = Integer.MIN_VALUE;

    /**
     * @return The document identifier to use.
     */
    public abstract String getDocumentId();

    /**
     * @return The scroll direction to use for the layout and scrolling.
     */
    public abstract ScrollDirection getScrollDirection();

    /**
     * @return The layout mode of the pages.
     */
    public abstract ScrollMode getPageLayout();

    /**
     * @return The behavior when fitting the page to the screen.
     */
    public abstract PageFit getPageFit();

    /**
     * @return if true, page changes are animated.
     */
    public abstract boolean isPageAnimationEnabled();

    /**
     * @return The configured color value.
     */
    @ColorInt public abstract int getBackgroundColor();

    /**
     * The Drawable resource id to use as placeholder while the actual page is rendered.
     */
    @DrawableRes @Nullable public abstract Integer getPlaceholderRes();

    /**
     * @return the maximum number of bytes to use for caching the rendered pages.
     */
    public abstract int getMemoryCacheSize();

    /**
     * @return number of pages to prefetch depending on the page scroll direction.
     */
    public abstract int getPreloadCount();

    /**
     * @return if true, the immersive mode is enabled.
     */
    public abstract boolean isImmersive();

    /**
     * @return if true, the screen is kept on.
     */
    public abstract boolean isKeepScreenOn();

    /**
     * @return the minimum zoom value allowed
     */
    public abstract float getMinZoom();

    /**
     * @return the maximum zoom value allowed, in the range of 1 to 20.
     */
    public abstract float getMaxZoom();

    /**
     * @return if true, forms are enabled.
     */
    public abstract boolean isFormsEnabled();

    /**
     * @return if true, search is enabled.
     */
    public abstract boolean isSearchEnabled();

    /**
     * @return if true, printing is enabled.
     */
    public abstract boolean isPrintingEnabled();

    /**
     * @return the {@link AnnotationEditingConfiguration} to apply to the document.
     */
    @Nullable
    public abstract AnnotationEditingConfiguration getAnnotationConfiguration();

    /**
     * @return the {@link AnnotationRenderConfiguration} to apply to the document.
     */
    @Nullable
    public abstract AnnotationRenderConfiguration getRenderingConfiguration();

    /**
     * @return the {@link PasswordViewTheme} to apply to the password view.
     */
    @Nullable
    public abstract PasswordViewTheme getThemeConfiguration();

    /**
     * @return the {@link DocumentSearchTheme} to apply to the document search view.
     */
    @Nullable
    public abstract DocumentSearchTheme getThemeMode();

    /**
     * @return if true, scrolling is enabled.
     */
    public abstract boolean isScrollingEnabled();

    /**
     * @return the amount of space in density independent pixels between pages.
     */
    public abstract int getPageSpacing();

    /**
     * @return if true, videos of media links play in the viewer.
     */
    public abstract boolean isVideoPlaybackEnabled();

    /**
     * Each field starts at the default named in its setter's doc; setters return the same builder
     * so calls can be chained.
     */
    public static class Builder {
        @NonNull private ScrollDirection scrollDirection = ScrollDirection.HORIZONTAL;
        @NonNull private PageFit pageFit = PageFit.FIT_TO_SCREEN;
        @NonNull private ScrollMode pageLayout = ScrollMode.PER_PAGE;
        private boolean pageAnimationEnabled = true;
        /**
         * -1 is the default when setInitialPage is never called.
         */
        private int initialPage = -1;
        /**
         * Defaults to the NO_RESOURCE_ID marker, not null; passing null to setPlaceholderRes
         * stores null as given.
         */
        @DrawableRes @Nullable private Integer placeholderRes = NO_RESOURCE_ID;
        private int memoryCacheSize;
        private int preloadCount;
        private boolean immersive = false;
        private boolean keepScreenOn = false;
        /**
         * The minimum is stored as given, with no clamping and no check against maxZoom.
         */
        private float minZoom = 1f;
        private float maxZoom = 15f;
        private boolean formsEnabled = true;
        private boolean searchEnabled = true;
        private boolean printingEnabled = true;
        /**
         * These four stay null unless set, which matches the nullable getters.
         */
        private AnnotationEditingConfiguration annotationConfiguration;
        private AnnotationRenderConfiguration renderingConfiguration;
        private PasswordViewTheme themeConfiguration;
        private DocumentSearchTheme themeMode;
        private boolean scrollingEnabled = true;
        /**
         * In density independent pixels; stored without any range check.
         */
        private int pageSpacing = 16;
        private boolean autoHideUi = false;

        /**
         * Fixed at construction; every configuration built from this builder carries the same
         * document id.
         */
        private final String documentId;

        public Builder(@NonNull String documentId) {
            // The cast to int is applied to maxMemory() before the division; with a 256 MiB heap
            // the default is 64 MiB.
            this.memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
            this.preloadCount = 0;
            this.documentId = documentId;
        }

        /**
         * Sets the scroll direction. Default is {@link ScrollDirection#HORIZONTAL}
         *
         * @param scrollDirection scroll direction
         */
        @NonNull
        public Builder setScrollDirection(@NonNull ScrollDirection scrollDirection) {
            this.scrollDirection = scrollDirection;
            return this;
        }

        /**
         * Sets the layout of pages. Default is {@link ScrollMode#PER_PAGE}.
         *
         * @param pageLayout layout mode
         */
        @NonNull
        public Builder setPageLayout(@NonNull ScrollMode pageLayout) {
            this.pageLayout = pageLayout;
            return this;
        }

        /**
         * Sets the page fit mode. Default is {@link PageFit#FIT_TO_SCREEN}
         *
         * @param pageFit page fit mode
         */
        @NonNull
        public Builder setPageFit(@NonNull PageFit pageFit) {
            this.pageFit = pageFit;
            return this;
        }

        /**
         * Sets if page changes should be animated. Defaults to true.
         */
        @NonNull
        public Builder setPageAnimationEnabled(boolean pageAnimationEnabled) {
            this.pageAnimationEnabled = pageAnimationEnabled;
            return this;
        }

        /**
         * Sets the first page to display. Defaults to -1.
         */
        @NonNull
        public Builder setInitialPage(int initialPage) {
            this.initialPage = initialPage;
            return this;
        }

        /**
         * Resource that will be used as a container background when bitmap is loading.
         * Defaults to {@link PSPDFConfiguration#NO_RESOURCE_ID}.
         *
         * @param placeholderRes drawable resource
         */
        public Builder setPlaceholderRes(@DrawableRes @Nullable Integer placeholderRes) {
            // Accepts null as well as NO_RESOURCE_ID; each value is passed on unchanged.
            this.placeholderRes = placeholderRes;
            return this;
        }

        /**
         * Set the maximum memory the memory caches can use in bytes.
         * Defaults to a quarter of the maximum runtime memory.
         *
         * @param memoryCacheSize size in bytes.
         */
        @NonNull
        public Builder setMemoryCacheSize(int memoryCacheSize) {
            // Replaces the quarter-of-heap default from the constructor; the value is not
            // validated.
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * Set the number of pages to prefetch depending on the page scroll direction. Defaults to 0.
         *
         * @param preloadCount number of pages.
         */
        @NonNull
        public Builder setPreloadCount(int preloadCount) {
            this.preloadCount = preloadCount;
            return this;
        }

        /**
         * Enable or disable the immersive mode. By default this is set to false.
         *
         * @param immersive true to enable the immersive mode.
         */
        @NonNull
        public Builder setImmersive(boolean immersive) {
            this.immersive = immersive;
            return this;
        }

        /**
         * Set whether the screen should be kept on. By default this is set to false.
         *
         * @param keepScreenOn true to keep the screen on.
         */
        @NonNull
        public Builder setKeepScreenOn(boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            return this;
        }

        /**
         * Sets the allowed minimum zoom level. Default is 1.0
         */
        @NonNull
        public Builder setMinZoom(float minZoom) {
            this.minZoom = minZoom;
            return this;
        }

        /**
         * Sets the allowed maximum zoom level. Default is 15.0, the value is clamped to the range of 1 to 20.
         */
        @NonNull
        public Builder setMaxZoom(float maxZoom) {
            // Values outside 1 to 20 are clamped: 30 becomes 20 and 0.5 becomes 1.
            this.maxZoom = MathUtils.clamp(maxZoom, 1f, 20f);
            return this;
        }

        /**
         * Enable or disable forms. Default is true.
         *
         * @param formsEnabled true to enable forms.
         */
        @NonNull
        public Builder setFormsEnabled(boolean formsEnabled) {
            this.formsEnabled = formsEnabled;
            return this;
        }

        /**
         * Set the {@link AnnotationEditingConfiguration} to customize each tool used in the document.
         */
        @NonNull
        public Builder setAnnotationConfiguration(AnnotationEditingConfiguration configuration) {
            this.annotationConfiguration = configuration;
            return this;
        }

        /**
         * Set the {@link AnnotationRenderConfiguration} to customize rendering of the annotations for the document.
         */
        @NonNull
        public Builder setRenderingConfiguration(AnnotationRenderConfiguration configuration) {
            this.renderingConfiguration = configuration;
            return this;
        }

        /**
         * Set the {@link PasswordViewTheme} to use for the password view.
         */
        @NonNull
        public Builder setThemeConfiguration(PasswordViewTheme themeConfiguration) {
            this.themeConfiguration = themeConfiguration;
            return this;
        }

        /**
         * Set the {@link DocumentSearchTheme} to use for the document search view.
         */
        @NonNull
        public Builder setThemeMode(DocumentSearchTheme themeMode) {
            this.themeMode = themeMode;
            return this;
        }

        /**
         * Set whether scrolling is enabled or not.
         *
         * @param scrollingEnabled Defaults to true.
         */
        @NonNull
        public Builder setScrollingEnabled(boolean scrollingEnabled) {
            this.scrollingEnabled = scrollingEnabled;
            return this;
        }

        /**
         * Enable or disable search. Default is true.
         *
         * @param searchEnabled true to enable search.
         */
        @NonNull
        public Builder setSearchEnabled(boolean searchEnabled) {
            this.searchEnabled = searchEnabled;
            return this;
        }

        /**
         * Enable or disable printing. Default is true.
         *
         * @param printingEnabled true to enable printing.
         */
        @NonNull
        public Builder setPrintingEnabled(boolean printingEnabled) {
            this.printingEnabled = printingEnabled;
            return this;
        }

        /**
         * Need a bit of space between pages? This does the trick! Default is 16.
         *
         * @param pageSpacing the amount of space in density independent pixels between pages.
         */
        @NonNull
        public Builder setPageSpacing(int pageSpacing) {
            this.pageSpacing = pageSpacing;
            return this;
        }

        /**
         * Set whether the UI should be hidden automatically. Default is false.
         */
        @NonNull
        public Builder setAutoHideUi(boolean autoHideUi) {
            this.autoHideUi = autoHideUi;
            return this;
        }

        @NonNull
        public PSPDFConfiguration build() {
            // Builds a new instance from the current field values on every call, so the builder
            // can be changed and reused afterwards. The arguments are positional, so their order
            // must match the PSPDFConfigurationImpl constructor.
            return new PSPDFConfigurationImpl(documentId,
                    scrollDirection,
                    pageLayout,
                    pageFit,
                    pageAnimationEnabled,
                    initialPage,
                    placeholderRes,
                    memoryCacheSize,
                    preloadCount,
                    immersive,
                    keepScreenOn,
                    minZoom,
                    maxZoom,
                    formsEnabled,
                    searchEnabled,
                    printingEnabled,
                    annotationConfiguration,
                    renderingConfiguration,
                    themeConfiguration,
                    themeMode,
                    scrollingEnabled,
                    pageSpacing,
                    autoHideUi);
        }
    }
}
