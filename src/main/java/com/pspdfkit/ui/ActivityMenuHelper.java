package com.pspdfkit.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintLauncher;
import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.framework.ViewUtils;

/**
 * Handles everything related to the menu items for the action bar menu including the inflation, click-handling and (de-)activation of menu items.
 */
public class ActivityMenuHelper {
    /**
     * Menu item id of the thumbnail grid menu item.
     */
    @IdRes public static final int thumbnailGridItemId = R.id.pspdf__menu_option_thumbnail_grid;

    /**
     * Menu item id of the search menu item.
     */
    @IdRes public static final int searchItemId = R.id.pspdf__menu_option_search;

    /**
     * Menu item id of the outline menu item.
     */
    @IdRes public static final int outlineItemId = R.id.pspdf__menu_option_outline;

    /**
     * Menu item id of the annotation edit menu item.
     */
    @IdRes public static final int annotationsItemId = R.id.pspdf__menu_option_edit_annotations;

    /**
     * Menu item id of the share menu item.
     */
    @IdRes public static final int shareItemId = R.id.pspdf__menu_option_share;

    @NonNull private ActionBarIconsThemeConfiguration themeConfiguration;

    // Icons.
    @Nullable private final Drawable thumbnailGridIcon;
    @Nullable private final Drawable thumbnailGridSelectedIcon;
    @Nullable private final Drawable outlineIcon;
    @Nullable private final Drawable outlineSelectedIcon;
    @Nullable private final Drawable searchIcon;
    @Nullable private final Drawable searchSelectedIcon;
    @Nullable private final Drawable annotationsIcon;
    @Nullable private final Drawable shareIcon;
    @Nullable private final Drawable shareDisabledIcon;

    // Menu items.
    @Nullable private MenuItem thumbnailGridMenuItem;
    @Nullable private MenuItem searchMenuItem;
    @Nullable private MenuItem outlineMenuItem;
    @Nullable private MenuItem annotationsMenuItem;
    @Nullable private MenuItem shareMenuItem;

    @NonNull private final Activity activity;
    @NonNull private final ViewModeListener listener;
    @NonNull private final PSPDFActivityConfiguration configuration;

    // True when the menus are enabled.
    private boolean menuEnabled = true;

    /**
     * Creates a new menu helper instance for the given activity, listener and configuration.
     *
     * @param configuration The configuration to get icon overrides from if available.
     */
    public ActivityMenuHelper(@NonNull Activity activity, @NonNull ViewModeListener listener, @NonNull PSPDFActivityConfiguration configuration) {
        this.activity = activity;
        this.listener = listener;
        this.configuration = configuration;

        // A null theme from the configuration falls back to a theme built from the activity, so
        // themeConfiguration is never null afterwards.
        ActionBarIconsThemeConfiguration configurationTheme = configuration.getActionBarIconsThemeConfiguration();
        if (configurationTheme == null) {
            configurationTheme = new ActionBarIconsThemeConfiguration.Builder(activity).build();
        }
        this.themeConfiguration = configurationTheme;


        this.thumbnailGridIcon = ViewUtils.getDrawable(activity, configurationTheme.getThumbnailGridIcon());
        this.thumbnailGridSelectedIcon = ViewUtils.getDrawable(activity, configurationTheme.getThumbnailGridIconActivated());
        this.outlineIcon = ViewUtils.getDrawable(activity, configurationTheme.getOutlineIcon());
        this.outlineSelectedIcon = ViewUtils.getDrawable(activity, configurationTheme.getOutlineIconActivated());
        this.searchIcon = ViewUtils.getDrawable(activity, configurationTheme.getSearchIcon());
        this.searchSelectedIcon = ViewUtils.getDrawable(activity, configurationTheme.getSearchIconActivated());
        this.annotationsIcon = ViewUtils.getDrawable(activity, configurationTheme.getEditAnnotationsIcon());
        this.shareIcon = ViewUtils.getDrawable(activity, configurationTheme.getShareIcon());
        // The share fallback drawable comes from the print icon. It is used when sharing is off
        // and only printing drives the share item.
        this.shareDisabledIcon = ViewUtils.getDrawable(activity, configurationTheme.getPrintIcon());
    }

    /**
     * Populates the given menu instance for the current document and populates the menus.
     *
     * @param menu The menu to populate.
     * @param document The currently active document. Can be null if no document could be loaded.
     * @return <code>true</code> if at least one menu item was added. <code>false</code> otherwise.
     */
    public boolean populateMenu(@NonNull Menu menu, @Nullable PdfDocument document) {
        // The menu is cleared first so a repeated populate never duplicates items, and a disabled
        // menu stays empty rather than keeping stale entries.
        menu.clear();

        // With the menu disabled nothing is added and the result is false. The stored MenuItem
        // fields keep whatever the last populate set.
        if (!menuEnabled) {
            return false;
        }

        boolean anyMenuItemWasAdded = false;
        final Resources resources = activity.getResources();

        // Items are added in a fixed order: annotations, outline, search, share, thumbnail grid.
        // With equal order values the menu keeps that sequence, so moving a block reorders the
        // action bar.
        if (FrameworkRegistry.getSettings().isAnnotationEditingEnabled(activity, configuration.getConfiguration())) {
            annotationsMenuItem = menu.add(Menu.NONE, annotationsItemId, Menu.NONE,
                    resources.getString(R.string.pspdf__annotations));

            boolean enabled = document != null && document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS);

            if (annotationsIcon != null) {
                // Alpha is set on the shared drawable, not the item, so 128 (about half opacity)
                // dims the icon wherever it is shown. It must be reset to 255 on the next populate
                // once the item is enabled again.
                annotationsIcon.setAlpha(enabled ? 255 : 128);
            }

            if (annotationsMenuItem != null) {
                annotationsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                annotationsMenuItem.setEnabled(enabled);
            }
            anyMenuItemWasAdded = true;
        }

        if (configuration.isOutlineEnabled() || configuration.isBookmarkListEnabled() || configuration.isAnnotationListEnabled()) {
            outlineMenuItem = menu.add(Menu.NONE, outlineItemId, Menu.NONE,
                    resources.getString(R.string.pspdf__activity_menu_outline));

            // A null document counts as having an empty outline. Enabling also needs a document,
            // but bookmark or annotation lists keep the item usable even when the outline has no
            // elements.
            boolean outlineEmpty = document == null || document.getDocument().bookmarks.isEmpty();
            boolean enabled = document != null && (!outlineEmpty || configuration.isBookmarkListEnabled() || configuration.isAnnotationListEnabled());

            if (outlineIcon != null) {
                outlineIcon.setAlpha(enabled ? 255 : 128);
            }

            if (outlineMenuItem != null) {
                if (!enabled) { outlineMenuItem.setTitle(R.string.pspdf__activity_menu_no_outline); }
                outlineMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                outlineMenuItem.setEnabled(enabled);
            }

            anyMenuItemWasAdded = true;
        }

        if (configuration.isSearchEnabled()) {
            searchMenuItem = menu.add(Menu.NONE, searchItemId, Menu.NONE,
                    resources.getString(R.string.pspdf__activity_menu_search));

            if (searchIcon != null) {
                searchIcon.setAlpha(document != null ? 255 : 128);
            }

            if (searchMenuItem != null) {
                searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                searchMenuItem.setEnabled(document != null);
            }

            anyMenuItemWasAdded = true;
        }

        // The share item is shown if either sharing or printing is configured.
        if (configuration.isShareEnabled() || PrintLauncher.isPrintingEnabled(configuration)) {
            shareMenuItem = menu.add(Menu.NONE, shareItemId, Menu.NONE,
                resources.getString(R.string.pspdf__share));

            if (shareMenuItem != null) {
                boolean enabled = document != null;
                // Without share, the item only prints, so it is enabled only when the document can
                // be printed. With share on, a loaded document is enough.
                if (enabled && !configuration.isShareEnabled() && PrintLauncher.isPrintingEnabled(configuration)) {
                    enabled = PrintLauncher.canPrintDocument(configuration, document);
                }
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setEnabled(enabled);
                if (shareIcon != null) {
                    shareIcon.setAlpha(enabled ? 255 : 128);
                }
                if (shareDisabledIcon != null) {
                    // Both share drawables are dimmed because updateItemIcons picks one of them
                    // depending on whether sharing is enabled.
                    shareDisabledIcon.setAlpha(enabled ? 255 : 128);
                }
            }

            anyMenuItemWasAdded = true;
        }

        if (configuration.isThumbnailGridEnabled()) {
            thumbnailGridMenuItem = menu.add(Menu.NONE, thumbnailGridItemId, Menu.NONE,
                    resources.getString(R.string.pspdf__activity_menu_pagegrid));

            if (thumbnailGridIcon != null) {
                thumbnailGridIcon.setAlpha(document != null ? 255 : 128);
            }

            if (thumbnailGridMenuItem != null) {
                thumbnailGridMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                thumbnailGridMenuItem.setEnabled(document != null);
            }

            anyMenuItemWasAdded = true;
        }

        return anyMenuItemWasAdded;
    }

    /**
     * Handles the click on a given menu item and invokes the corresponding callback in the listener.
     *
     * @param item The menu item that was clicked.
     * @return <code>true</code> if the click was handled, <code>false</code> otherwise.
     */
    public boolean handleMenuItemClick(@NonNull MenuItem item) {
        // Ids are compared against the static fields, so an item with any other id falls through
        // and returns false.
        int itemId = item.getItemId();

        if (itemId == thumbnailGridItemId) {
            listener.onViewModeSelected(ViewModes.ViewMode.VIEW_THUMBNAIL_GRID);
            return true;
        }

        if (itemId == searchItemId) {
            final long delay;
            // Search type 1 delays the view mode switch by 300 ms. Every other type switches at
            // once with a delay of 0.
            if (configuration.getSearchType() == 1) {
                delay = 300;
            } else {
                delay = 0;
            }

            listener.onViewModeSelectedWithDelay(ViewModes.ViewMode.VIEW_SEARCH, delay);
            return true;
        }

        if (itemId == outlineItemId) {
            listener.onViewModeSelected(ViewModes.ViewMode.VIEW_OUTLINE);
            return true;
        }

        if (itemId == annotationsItemId) {
            // Annotations and share notify the listener but return false, so the click still
            // counts as unhandled for the caller.
            listener.onAnnotationsClicked();
            return false;
        }

        if (itemId == shareItemId) {
            listener.onShareClicked();
            return false;
        }

        return false;
    }

    /**
     * Updates all menu item icons to reflect the current view mode and selection state.
     *
     * @param currentViewMode The currently enabled view mode.
     */
    public void updateItemIcons(ViewModes.ViewMode currentViewMode) {
        @ColorInt int normalIconColor = themeConfiguration.getIconsColor();
        @ColorInt int selectedIconColor = themeConfiguration.getIconsColorActivated();

        // Update icons state.
        applyIcon(outlineMenuItem, currentViewMode == ViewModes.ViewMode.VIEW_OUTLINE, normalIconColor, selectedIconColor, outlineIcon, outlineSelectedIcon);
        applyIcon(searchMenuItem, currentViewMode == ViewModes.ViewMode.VIEW_SEARCH, normalIconColor, selectedIconColor, searchIcon, searchSelectedIcon);
        applyIcon(thumbnailGridMenuItem, currentViewMode == ViewModes.ViewMode.VIEW_THUMBNAIL_GRID, normalIconColor, selectedIconColor, thumbnailGridIcon, thumbnailGridSelectedIcon);
        applyIcon(annotationsMenuItem, false, normalIconColor, selectedIconColor, annotationsIcon, null);
        // When sharing is off the share item can only print, so it shows the print-based drawable.
        applyIcon(shareMenuItem, false, normalIconColor, selectedIconColor, configuration.isShareEnabled() ? shareIcon : shareDisabledIcon, null);
    }

    /**
     * Updates the given menu item to the current selection and theme configuration.
     *
     * @param menuItem The menu item whose icon should be updated.
     * @param itemSelected <code>true</code> if the menu item is currently active in terms of the current view mode.
     * @param normalIconColor The normal color of the icons.
     * @param selectedIconColor The active color of the icons.
     * @param iconDrawable The inactive (unselected) icon that should be used.
     * @param selectedIconDrawable The active (selected) icon that should be used.
     */
    private void applyIcon(@Nullable MenuItem menuItem, boolean itemSelected, @ColorInt int normalIconColor, @ColorInt int selectedIconColor, @Nullable Drawable iconDrawable, @Nullable Drawable selectedIconDrawable) {
        if (menuItem == null) {
            return;
        }

        // The selected drawable is used only when the item is selected and one exists. Otherwise
        // the normal drawable is tinted and set, even if it is null.
        if (itemSelected && selectedIconDrawable != null) {
            // SRC_ATOP replaces the color of the drawable's opaque pixels with the theme color and
            // keeps its alpha. Because the drawables are shared, the tint stays until it is
            // applied again.
            selectedIconDrawable.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_ATOP);
            menuItem.setIcon(selectedIconDrawable);
        } else {
            if (iconDrawable != null) {
                iconDrawable.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_ATOP);
            }
            // A null iconDrawable clears the item's icon.
            menuItem.setIcon(iconDrawable);
        }
    }

    /**
     * Disables/deactivates the menu.
     * To enable the menu again use {@link #enableMenu()}.
     */
    public void disableMenu() {
        menuEnabled = false;
        // Invalidating makes the activity rebuild its options menu, which calls populateMenu again
        // and so applies the new menuEnabled state.
        activity.invalidateOptionsMenu();
    }

    /**
     * Enables/activates the menu.
     * To disable the menu again use {@link #disableMenu()}.
     */
    public void enableMenu() {
        menuEnabled = true;
        // This rebuilds the menu so the items are added again.
        activity.invalidateOptionsMenu();
    }

    /**
     * Returns the color of the normal menu icons.
     */
    @ColorInt
    public int getIconColor() {
        return themeConfiguration.getIconsColor();
    }

    /**
     * Returns the color of the selected menu icons.
     */
    @ColorInt
    public int getSelectedIconColor() {
        return themeConfiguration.getIconsColorActivated();
    }

    /**
     * Implement this interface to be notified of menu item actions.
     */
    public interface ViewModeListener {
        /**
         * Called when the user selects a new view mode.
         */
        void onViewModeSelected(ViewModes.ViewMode newMode);

        /**
         * Called when the user selects a new view mode, but wants to delay the signal by a given amount of time.
         */
        void onViewModeSelectedWithDelay(ViewModes.ViewMode newMode, long delayMs);

        /**
         * Called when the user selects to edit the annotations.
         */
        void onAnnotationsClicked();
        /**
         * Called when the user selects to share the file.
         */
        void onShareClicked();
    }
}
