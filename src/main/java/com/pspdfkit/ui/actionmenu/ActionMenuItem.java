package com.pspdfkit.ui.actionmenu;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;

/**
 * A base class for items in the action menu.
 *
 * @see ActionMenu
 * @see FixedMenuItem
 * @see ShareMenuItem
 */
public abstract class ActionMenuItem {
    /**
     * FIXED items are the menu's own entries; STANDARD items are the replaceable ones, such as
     * share targets.
     */
    public enum ItemType {
        /** Standard action menu item. */
        STANDARD,

        /** Fixed action menu item. */
        FIXED
    }

    @IdRes private final int id;
    @NonNull private final ItemType type;
    @NonNull private final Drawable icon;
    @NonNull private final String title;

    /**
     * Items start enabled.
     */
    private boolean enabled = true;

    protected ActionMenuItem(@IdRes int id, @NonNull ItemType type, @NonNull Drawable icon, @NonNull String title) {
        this.id = id;
        this.type = type;
        this.icon = icon;
        this.title = title;
    }

    @NonNull
    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @IdRes
    public int getId() {
        return id;
    }

    @NonNull
    public ItemType getType() {
        return type;
    }

    /**
     * Enables or disables the menu item.
     *
     * @param enabled true to enable or false to disable the menu item.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Check the status of the menu item.
     *
     * @return True if the menu item is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
