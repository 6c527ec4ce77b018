/*
 * Listener that does nothing: it always allows the menu to be shown and never consumes clicks, so
 * a subclass overrides only the callbacks it needs.
 */
package com.pspdfkit.ui.actionmenu;

import android.support.annotation.NonNull;

public class EmptyActionMenuListener implements ActionMenuListener {
    @Override
    public boolean onBeforeShow(@NonNull ActionMenu actionMenu) {
        return true;
    }

    @Override
    public void onShown(@NonNull ActionMenu actionMenu) {}

    @Override
    public void onDismissed(@NonNull ActionMenu actionMenu) {}

    @Override
    public boolean onItemClick(@NonNull ActionMenu actionMenu, @NonNull ActionMenuItem menuItem) {
        // Returning false passes the click on to the next listener and the menu's own handling.
        return false;
    }

    @Override
    public boolean onItemLongClick(@NonNull ActionMenu actionMenu, @NonNull ActionMenuItem menuItem) {
        return false;
    }
}
