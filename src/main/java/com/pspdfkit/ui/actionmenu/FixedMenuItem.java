/*
 * Menu item whose type is always FIXED, so ShareMenu keeps it when it reloads app entries, while
 * PrintableShareMenu.show removes such items before adding them again.
 */
package com.pspdfkit.ui.actionmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * A menu item of type {@link ActionMenuItem.ItemType#FIXED}.
 *
 * @see ActionMenu
 * @see ActionMenuItem
 */
public class FixedMenuItem extends ActionMenuItem {
    public FixedMenuItem(@NonNull Context context, @IdRes int id, @DrawableRes int iconId, @StringRes int titleId) {
        // The icon comes from ActionMenu.getDrawable, which tints it white and throws
        // IllegalArgumentException if the drawable can't be loaded.
        super(id, ItemType.FIXED, ActionMenu.getDrawable(context, iconId), context.getString(titleId));
    }

    public FixedMenuItem(@IdRes int id, @NonNull Drawable icon, @NonNull String title) {
        super(id, ItemType.FIXED, icon, title);
    }
}
