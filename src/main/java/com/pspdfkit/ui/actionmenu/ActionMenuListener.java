package com.pspdfkit.ui.actionmenu;

import android.support.annotation.NonNull;

/**
 * Every method is required; EmptyActionMenuListener gives no-op defaults to extend.
 */
public interface ActionMenuListener {

    /**
     * Called before the action menu is displayed.
     *
     * @param actionMenu the ActionMenu
     * @return True if the action menu may be displayed, false to prevent it.
     */
    boolean onBeforeShow(@NonNull ActionMenu actionMenu);

    /**
     * Called when the menu has been shown with all its items.
     *
     * @param actionMenu the ActionMenu
     */
    void onShown(@NonNull ActionMenu actionMenu);

    /**
     * Called when the menu has been dismissed.
     *
     * @param actionMenu the ActionMenu
     */
    void onDismissed(@NonNull ActionMenu actionMenu);

    /**
     * Will be invoked when a menu item is clicked.
     *
     * @return true to prevent other listeners from receiving the event.
     */
    boolean onItemClick(@NonNull ActionMenu actionMenu, @NonNull ActionMenuItem menuItem);

    /**
     * Will be invoked when a menu item is long-clicked.
     *
     * @return true to prevent other listeners from receiving the event.
     */
    boolean onItemLongClick(@NonNull ActionMenu actionMenu, @NonNull ActionMenuItem menuItem);

}
