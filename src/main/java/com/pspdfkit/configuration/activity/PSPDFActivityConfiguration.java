package com.pspdfkit.configuration.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFit;
import com.pspdfkit.configuration.page.ScrollDirection;
import com.pspdfkit.configuration.page.ScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentSearchTheme;
import com.pspdfkit.configuration.theming.InlineSearchTheme;
import com.pspdfkit.configuration.theming.ModularSearchTheme;
import com.pspdfkit.configuration.theming.OutlineViewTheme;
import com.pspdfkit.configuration.theming.PasswordViewTheme;
import com.pspdfkit.configuration.theming.ThumbnailBarConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridConfiguration;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.MathUtils;
import com.pspdfkit.ui.DocumentActivity;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EnumSet;

/**
 * Use {@link PSPDFActivityConfiguration.Builder} to build an instance of this class.
 */
public abstract class PSPDFActivityConfiguration implements Parcelable {

    /**
     * Values of the SearchType int definition, used by getSearchType and setSearchType.
     */
    public static final int SEARCH_INLINE = 1;
    public static final int SEARCH_MODULAR = 2;

    @NonNull
    public abstract PSPDFConfiguration getConfiguration();

    /**
     * The name of the activity class set on the builder.
     *
     * @return Class name of the activity, or {@code null} if none was set.
     */
    @Nullable
    public abstract String getActivityClass();

    /**
     * Extras set together with the activity class.
     *
     * @return Extras to pass to the Activity.
     */
    @Nullable
    public abstract Bundle getActivityExtras();

    /**
     * Returns the activity title.
     *
     * @return The activity title.
     */
    @Nullable
    public abstract String getActivityTitle();

    /**
     * Get layout resource to be used for this configuration
     */
    @LayoutRes
    public abstract int getLayoutResource();

    /**
     * Returns whether immersive mode is enabled.
     *
     * @return True, if immersive mode is enabled.
     */
    public abstract boolean isImmersiveMode();

    /**
     * Returns whether the page number overlay should be shown.
     *
     * @return True, if the page number should be shown as an overlay.
     */
    public abstract boolean isShowPageNumberOverlay();

    /**
     * Returns whether to show the page labels.
     *
     * @return True, if the page labels will be shown.
     */
    public abstract boolean isShowPageLabels();

    /**
     * Returns whether the thumbnail bar is enabled.
     *
     * @return True, if the thumbnail bar should be shown.
     */
    public abstract boolean isThumbnailBarEnabled();

    /**
     * Returns whether the thumbnail grid is enabled.
     *
     * @return True, if the thumbnail grid should be shown.
     */
    public abstract boolean isThumbnailGridEnabled();

    /**
     * Returns whether document editing is enabled.
     *
     * @return True, if document editing is enabled.
     */
    public abstract boolean isDocumentEditorEnabled();

    /**
     * @return Whether search is enabled.
     */
    public abstract boolean isSearchEnabled();

    /**
     * @return The search type, {@link #SEARCH_INLINE} or {@link #SEARCH_MODULAR}.
     */
    @SearchType
    public abstract int getSearchType();

    /**
     * Get whether printing is enabled.
     *
     * @return Whether printing is enabled.
     */
    public abstract boolean isPrintingEnabled();

    /**
     * @return The HUD view mode.
     */
    @NonNull
    public abstract HudViewMode getHudViewMode();

    /**
     * Returns whether the annotation list is enabled.
     *
     * @return True, if the annotation list option should be shown.
     */
    public abstract boolean isAnnotationListEnabled();

    /**
     * Returns which annotation types should be listed.
     *
     * @return Annotation types to be listed.
     */
    public abstract EnumSet<AnnotationType> getListedAnnotationTypes();

    /**
     * Returns whether the document outline is enabled.
     *
     * @return True, if the outline option should be shown.
     */
    public abstract boolean isOutlineEnabled();

    /**
     * Returns whether the bookmark list is enabled.
     *
     * @return True, if the bookmark list option should be shown.
     */
    public abstract boolean isBookmarkListEnabled();

    /**
     * Returns whether bookmark editing is enabled.
     *
     * @return True, if the bookmark editing option should be shown.
     */
    public abstract boolean isBookmarkEditingEnabled();

    /**
     * Get whether sharing is enabled.
     *
     * @return Whether sharing is enabled.
     */
    public abstract boolean isShareEnabled();

    /**
     * The page to open the document on.
     *
     * @return The page to open the document on.
     */
    @IntRange(from = 0)
    public abstract int getPage();

    /**
     * @return Configuration of the search.
     */
    @Nullable
    public abstract SearchConfiguration getSearchConfiguration();

    /**
     * @return The theme configuration for the action bar icons.
     */
    @Nullable
    public abstract ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration();

    /**
     * @return The theme configuration for the inline search.
     */
    @Nullable
    public abstract InlineSearchTheme getInlineSearchThemeConfiguration();

    /**
     * @return The theme configuration for the modular search.
     */
    @Nullable
    public abstract ModularSearchTheme getModularSearchThemeConfiguration();

    /**
     * @return The theme configuration for the outline view.
     */
    @Nullable
    public abstract OutlineViewTheme getOutlineThemeConfiguration();

    /**
     * @return The theme configuration for the thumbnail bar.
     */
    @Nullable
    public abstract ThumbnailBarConfiguration getThumbnailBarThemeConfiguration();

    /**
     * @return The theme configuration for the thumbnail grid.
     */
    @Nullable
    public abstract ThumbnailGridConfiguration getThumbnailGridThemeConfiguration();

    /**
     * Retention is SOURCE only. This is a compile-time lint hint, and setSearchType still accepts
     * any int at runtime.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEARCH_INLINE, SEARCH_MODULAR})
    public @interface SearchType {
    }

    /**
     * Builder used to build a {@link PSPDFActivityConfiguration} object.
     */
    public static class Builder {

        /**
         * Handed unchanged to PSPDFConfiguration.Builder in build(); this builder itself never
         * checks it.
         */
        @NonNull
        private final String documentId;

        /* Configuration */

        private ScrollDirection scrollDirection = ScrollDirection.HORIZONTAL;
        private ScrollMode scrollMode = ScrollMode.PER_PAGE;
        private PageFit pageFit = PageFit.FIT_TO_SCREEN;
        private boolean pageAnimationEnabled = true;

        @ColorInt
        private int backgroundColor = Color.WHITE;

        /**
         * Defaults to PSPDFConfiguration.NO_RESOURCE_ID rather than null. A caller may still pass
         * null through setPlaceholderRes.
         */
        @Nullable
        private Integer placeholderRes = PSPDFConfiguration.NO_RESOURCE_ID;
        private int memoryCacheSize;
        private int preloadCount;
        private boolean immersive = false;
        private boolean keepScreenOn = false;
        private boolean scrollingEnabled = true;
        private boolean documentSearchEnabled = true;
        private int pageSpacing = 16;

        /* PDFActivity configuration */

        @Nullable
        private String activityClass;

        /**
         * Extras set together with the activity class.
         */
        @Nullable
        private Bundle activityExtras;

        /**
         * Activity title.
         */
        @Nullable
        private String activityTitle;

        @LayoutRes
        private int layout;
        private boolean immersiveMode = false;
        private boolean showPageNumberOverlay = true;
        private boolean showPageLabels = true;
        private boolean thumbnailBarEnabled = true;
        private boolean thumbnailGridEnabled = true;
        private boolean documentEditorEnabled = true;
        private boolean shareEnabled = true;
        private boolean searchEnabled = true;
        @SearchType
        private int searchType;
        /**
         * Printing defaults to on only when running on API 19 or newer. enablePrinting can switch
         * it on regardless of version, whereas setPrintingEnabled throws below 19.
         */
        private boolean printingEnabled = Build.VERSION.SDK_INT >= 19;

        @NonNull
        private HudViewMode hudViewMode = HudViewMode.HUD_VIEW_MODE_AUTOMATIC;
        private boolean annotationListEnabled = true;
        /**
         * The builder keeps the reference it is given. By default that is
         * AnnotationManager.EDITABLE_TYPES itself, which is passed on to build().
         */
        private EnumSet<AnnotationType> listedAnnotationTypes = AnnotationManager.EDITABLE_TYPES;
        private boolean outlineEnabled = true;
        private int page = 0;

        @Nullable
        private SearchConfiguration searchConfiguration;
        @Nullable
        private ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
        @Nullable
        private InlineSearchTheme inlineSearchThemeConfiguration;
        @Nullable
        private ModularSearchTheme modularSearchThemeConfiguration;
        @Nullable
        private OutlineViewTheme outlineThemeConfiguration;
        @Nullable
        private ThumbnailBarConfiguration thumbnailBarThemeConfiguration;
        @Nullable
        private ThumbnailGridConfiguration thumbnailGridThemeConfiguration;
        @Nullable
        private DocumentSearchTheme documentThemeConfiguration;
        @Nullable
        private AnnotationEditingConfiguration annotationEditingConfiguration;
        @Nullable
        private AnnotationRenderConfiguration annotationRenderConfiguration;
        @Nullable
        private PasswordViewTheme passwordViewThemeConfiguration;

        /**
         * setMinZoom stores its value unbounded, while setMaxZoom clamps to 1–20. The default of
         * 15 lies inside that range.
         */
        private float minZoom = 1.0f;
        private float maxZoom = 15;
        private boolean formsEnabled = true;
        private boolean autoHideUi = false;

        private boolean bookmarkListEnabled = true;
        private boolean bookmarkEditingEnabled = true;

        public Builder(@NonNull Context context, @NonNull String documentId) {
            layout = R.layout.pspdf__pdf_activity;
            // A quarter of the maximum heap size.
            memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
            preloadCount = 0;
            // Modular search on devices passing the 600 size check, inline search otherwise.
            searchType = DeviceUtils.isTablet(context, 600) ? SEARCH_MODULAR : SEARCH_INLINE;
            this.documentId = documentId;
        }

        /**
         * Sets the activity class that will be opened.
         *
         * @param activityClass A class that extends {@link DocumentActivity}.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @Deprecated
        @NonNull
        public Builder setActivityClass(@NonNull Class<? extends Activity> activityClass) {
            return setActivityClass(activityClass, null);
        }

        /**
         * Sets the activity class that will be opened.
         *
         * @param activityClass A class that extends {@link DocumentActivity}.
         * @param activityExtras Extras to pass to the activity.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         * @throws IllegalArgumentException If the class does not extend {@link DocumentActivity}.
         */
        @Deprecated
        @NonNull
        public Builder setActivityClass(@NonNull Class<? extends Activity> activityClass, @Nullable Bundle activityExtras) {
            // Only subclasses of DocumentActivity are accepted, and the check runs before anything
            // is stored. Just the class name is kept, so it is resolved again by name later.
            if (!DocumentActivity.class.isAssignableFrom(activityClass)) {
                throw new IllegalArgumentException("Passed activity class must extend PSPDFActivity!");
            }
            this.activityClass = activityClass.getName();
            // The Bundle is stored as given, and null is allowed. Calling the one-argument
            // overload resets any earlier extras to null.
            this.activityExtras = activityExtras;
            return this;
        }

        /**
         * Sets the activity title.
         *
         * @param title   The activity title.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setActivityTitle(@Nullable final String title) {
            activityTitle = title;
            return this;
        }

        /**
         * Set the layout resource to use for the document activity.
         */
        @NonNull
        public Builder setLayout(@LayoutRes int layout) {
            this.layout = layout;
            return this;
        }

        /* PSPDFConfiguration wrapper methods */

        @NonNull
        public Builder setScrollDirection(@NonNull ScrollDirection scrollDirection) {
            this.scrollDirection = scrollDirection;
            return this;
        }

        @NonNull
        public Builder setScrollMode(@NonNull ScrollMode scrollMode) {
            this.scrollMode = scrollMode;
            return this;
        }

        @NonNull
        public Builder setPageFit(@NonNull PageFit pageFit) {
            this.pageFit = pageFit;
            return this;
        }

        @NonNull
        public Builder setPageAnimationEnabled(boolean animationEnabled) {
            this.pageAnimationEnabled = animationEnabled;
            return this;
        }

        @NonNull
        public Builder setImmersive(boolean immersive) {
            this.immersive = immersive;
            return this;
        }

        @NonNull
        public Builder setKeepScreenOn(boolean value) {
            this.keepScreenOn = value;
            return this;
        }

        @NonNull
        public Builder setScrollingEnabled(boolean scrollingEnabled) {
            this.scrollingEnabled = scrollingEnabled;
            return this;
        }

        @NonNull
        public Builder setPageSpacing(int pageSpacing) {
            this.pageSpacing = pageSpacing;
            return this;
        }

        @NonNull
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Accepts null, which replaces the NO_RESOURCE_ID default.
         */
        public Builder setPlaceholderRes(@DrawableRes @Nullable Integer placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        /**
         * Sets the memory cache size. Defaults to a quarter of the maximum heap size.
         *
         * @param pages The memory cache size.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setMemoryCacheSize(int pages) {
            this.memoryCacheSize = pages;
            return this;
        }

        /**
         * Sets the preload count. Defaults to 0.
         *
         * @param pages The preload count.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setPreloadCount(int pages) {
            this.preloadCount = pages;
            return this;
        }

        /**
         * Sets whether immersive mode is enabled.
         *
         * @param enabled True to enable, false to disable.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setImmersiveMode(boolean enabled) {
            this.immersiveMode = enabled;
            return this;
        }

        /**
         * Hide the page number overlay on top of the document.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder hidePageNumberOverlay() {
            showPageNumberOverlay = false;
            return this;
        }

        /**
         * Show the page number as an overlay on top of the document. This is the default setting.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder showPageNumberOverlay() {
            showPageNumberOverlay = true;
            return this;
        }

        /**
         * Disables the page labels.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder hidePageLabels() {
            showPageLabels = false;
            return this;
        }

        /**
         * Enables the page labels. This is the default setting.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder showPageLabels() {
            showPageLabels = true;
            return this;
        }

        /**
         * Show the thumbnail bar.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder showThumbnailBar() {
            thumbnailBarEnabled = true;
            return this;
        }

        /**
         * Hide the thumbnail bar.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder hideThumbnailBar() {
            thumbnailBarEnabled = false;
            return this;
        }

        /**
         * Show the thumbnail grid.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder showThumbnailGrid() {
            thumbnailGridEnabled = true;
            return this;
        }

        /**
         * Hide the thumbnail grid.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder hideThumbnailGrid() {
            thumbnailGridEnabled = false;
            return this;
        }

        /**
         * Disable document editing.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder disableDocumentEditor() {
            documentEditorEnabled = false;
            return this;
        }

        /**
         * Enables document editing.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder enableDocumentEditor() {
            documentEditorEnabled = true;
            return this;
        }

        @NonNull
        public Builder enableSearch() {
            searchEnabled = true;
            return this;
        }

        @NonNull
        public Builder disableSearch() {
            searchEnabled = false;
            return this;
        }

        @NonNull
        public Builder enablePrinting() {
            printingEnabled = true;
            return this;
        }

        @NonNull
        public Builder disablePrinting() {
            printingEnabled = false;
            return this;
        }

        /**
         * Disables/Enables printing. Requires Android SDK 19 or higher.
         *
         * @param value False to disable, true to enable.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         * @throws IllegalArgumentException If called below Android SDK 19.
         */
        @TargetApi(19)
        @Deprecated
        public Builder setPrintingEnabled(boolean value) {
            // Checked at runtime, so on older devices the builder state is left unchanged when the
            // exception is thrown.
            if (Build.VERSION.SDK_INT < 19) {
                throw new IllegalArgumentException("Printing support requires Android SDK >= 19 (KITKAT)!");
            }
            this.printingEnabled = value;
            return this;
        }

        /**
         * Enables the annotation list.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder enableAnnotationList() {
            annotationListEnabled = true;
            return this;
        }

        /**
         * Disables the annotation list.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder disableAnnotationList() {
            annotationListEnabled = false;
            return this;
        }

        /**
         * Set the annotation types that should be shown in the annotation list. By default,
         * {@link AnnotationManager#EDITABLE_TYPES} are listed.
         *
         * @param annotationTypes The annotation types that can be shown in the annotation list.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder setListedAnnotationTypes(EnumSet<AnnotationType> annotationTypes) {
            // The set is stored by reference, and null is not rejected here.
            listedAnnotationTypes = annotationTypes;
            return this;
        }

        /**
         * Enables the bookmark list. By default it's enabled.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder enableBookmarkList() {
            bookmarkListEnabled = true;
            return this;
        }

        /**
         * Disables the bookmark list.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder disableBookmarkList() {
            bookmarkListEnabled = false;
            return this;
        }

        /**
         * Enables bookmark editing. By default it's enabled.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder enableBookmarkEditing() {
            bookmarkEditingEnabled = true;
            return this;
        }

        /**
         * Disables bookmark editing.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder disableBookmarkEditing() {
            bookmarkEditingEnabled = false;
            return this;
        }

        /**
         * Enables the outline of a document.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder enableOutline() {
            outlineEnabled = true;
            return this;
        }

        /**
         * Disables the outline of a document.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder disableOutline() {
            outlineEnabled = false;
            return this;
        }

        /**
         * Enable sharing. By default, this is enabled.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder enableShare() {
            shareEnabled = true;
            return this;
        }

        /**
         * Disable sharing.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder disableShare() {
            shareEnabled = false;
            return this;
        }

        /**
         * Sets the type of the search configured with this configuration. Defaults to
         * {@link PSPDFActivityConfiguration#SEARCH_MODULAR} on devices passing the 600 size check,
         * {@link PSPDFActivityConfiguration#SEARCH_INLINE} otherwise.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setSearchType(@SearchType int type) {
            // Overrides the device-based default chosen in the constructor. Any int is stored,
            // because SearchType is not enforced at runtime.
            this.searchType = type;
            return this;
        }

        /**
         * Sets the HUD view mode.
         *
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setHudViewMode(@NonNull HudViewMode mode) {
            this.hudViewMode = mode;
            return this;
        }

        /**
         * The page to open the document on.
         *
         * @param page The page the document should be opened on.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setPage(@IntRange(from = 0) int page) {
            // The from = 0 range is an annotation hint only. Negative values are stored as given.
            this.page = page;
            return this;
        }

        /**
         * Sets the minimum zoom scale.
         *
         * @param scale The minimum scale factor
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setMinZoom(float scale) {
            minZoom = scale;
            return this;
        }

        /**
         * Set maximum zoom scale. The value is clamped to the range 1 to 20.
         *
         * @param scale The maximum zoom scaling to be used.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        @NonNull
        public Builder setMaxZoom(float scale) {
            // Example: 25 becomes 20 and 0.5 becomes 1, so the stored maximum always lies between
            // 1 and 20.
            maxZoom = MathUtils.clamp(scale, 1.0f, 20.0f);
            return this;
        }

        /**
         * Sets whether forms are enabled.
         */
        @NonNull
        public Builder setFormsEnabled(boolean enabled) {
            formsEnabled = enabled;
            return this;
        }

        /**
         * Sets whether to enable the built-in document search.
         */
        @NonNull
        public Builder setDocumentSearchEnabled(boolean enabled) {
            // This flag feeds the core PSPDFConfiguration, while searchEnabled feeds the activity
            // configuration. The two are set independently.
            this.documentSearchEnabled = enabled;
            return this;
        }

        /**
         * Sets the configuration object for the search.
         *
         * @param labConfiguration The search configuration.
         * @return Instance of the {@link Builder} to allow fluent syntax.
         */
        public Builder setSearchConfiguration(SearchConfiguration labConfiguration) {
            this.searchConfiguration = labConfiguration;
            return this;
        }

        @NonNull
        public Builder setActionBarIconsThemeConfiguration(ActionBarIconsThemeConfiguration themingConfig) {
            actionBarIconsThemeConfiguration = themingConfig;
            return this;
        }

        @NonNull
        public Builder setInlineSearchThemeConfiguration(InlineSearchTheme themingConfig) {
            inlineSearchThemeConfiguration = themingConfig;
            return this;
        }

        @NonNull
        public Builder setModularSearchThemeConfiguration(ModularSearchTheme themingConfig) {
            modularSearchThemeConfiguration = themingConfig;
            return this;
        }

        @NonNull
        public Builder setOutlineThemeConfiguration(OutlineViewTheme themingConfig) {
            outlineThemeConfiguration = themingConfig;
            return this;
        }

        @NonNull
        public Builder setThumbnailBarThemeConfiguration(ThumbnailBarConfiguration themingConfig) {
            thumbnailBarThemeConfiguration = themingConfig;
            return this;
        }

        @NonNull
        public Builder setThumbnailGridThemeConfiguration(ThumbnailGridConfiguration themingConfig) {
            thumbnailGridThemeConfiguration = themingConfig;
            return this;
        }

        @NonNull
        public Builder setDocumentThemeConfiguration(DocumentSearchTheme configuration) {
            this.documentThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder setAnnotationEditingConfiguration(AnnotationEditingConfiguration configuration) {
            this.annotationEditingConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder setAnnotationRenderConfiguration(AnnotationRenderConfiguration configuration) {
            this.annotationRenderConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder setPasswordViewThemeConfiguration(PasswordViewTheme configuration) {
            this.passwordViewThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder setAutoHideUi(boolean autoHideUi) {
            this.autoHideUi = autoHideUi;
            return this;
        }

        /**
         * Builds the {@link PSPDFActivityConfiguration}.
         *
         * @return Finished {@link PSPDFActivityConfiguration}.
         */
        @NonNull
        public PSPDFActivityConfiguration build() {
            // A new core configuration is built on every call, so the builder can be reused.
            // Primitive settings changed afterwards do not affect objects that were already built.
            // Any null checks on scroll, page-fit and id values happen inside
            // PSPDFConfiguration.Builder and the implementation constructor, not here.
            final PSPDFConfiguration config = new PSPDFConfiguration.Builder(documentId)
                .setPageLayout(scrollMode)
                .setScrollDirection(scrollDirection)
                .setPageFit(pageFit)
                .setPageAnimationEnabled(pageAnimationEnabled)
                .setInitialPage(backgroundColor)
                .setPlaceholderRes(placeholderRes)
                .setMemoryCacheSize(memoryCacheSize)
                .setPreloadCount(preloadCount)
                .setImmersive(immersive)
                .setKeepScreenOn(keepScreenOn)
                .setAnnotationConfiguration(annotationEditingConfiguration)
                .setRenderingConfiguration(annotationRenderConfiguration)
                .setThemeConfiguration(passwordViewThemeConfiguration)
                .setThemeMode(documentThemeConfiguration)
                .setScrollingEnabled(scrollingEnabled)
                .setMinZoom(minZoom)
                .setMaxZoom(maxZoom)
                .setFormsEnabled(formsEnabled)
                .setSearchEnabled(documentSearchEnabled)
                .setPrintingEnabled(shareEnabled)
                .setPageSpacing(pageSpacing)
                .setAutoHideUi(autoHideUi)
                .build();

            // The arguments are positional, so their order must match the constructor's parameter
            // order exactly; neighbouring booleans would swap silently. Bundles, sets and theme
            // objects are passed by reference as stored.
            return new ParcelableActivityConfiguration(
                config,
                activityClass,
                activityExtras,
                activityTitle,
                layout,
                immersiveMode,
                showPageNumberOverlay,
                showPageLabels,
                thumbnailBarEnabled,
                thumbnailGridEnabled,
                documentEditorEnabled,
                searchEnabled,
                searchType,
                printingEnabled,
                hudViewMode,
                annotationListEnabled,
                listedAnnotationTypes,
                outlineEnabled,
                bookmarkListEnabled,
                bookmarkEditingEnabled,
                shareEnabled,
                page,
                searchConfiguration,
                actionBarIconsThemeConfiguration,
                inlineSearchThemeConfiguration,
                modularSearchThemeConfiguration,
                outlineThemeConfiguration,
                thumbnailBarThemeConfiguration,
                thumbnailGridThemeConfiguration);
        }
    }
}
