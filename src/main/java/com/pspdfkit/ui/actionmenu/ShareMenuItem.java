/*
 * Standard-type menu item that wraps a resolved app. ShareMenu creates one per app: a click passes
 * the app to onShareTargetSelected, and a long-click opens that app's settings.
 */
package com.pspdfkit.ui.actionmenu;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.pspdfkit.document.sharing.ShareActivity;

/**
 * An action item for sharing.
 */
public class ShareMenuItem extends ActionMenuItem {
    @NonNull private final ShareActivity activity;

    public ShareMenuItem(@NonNull ShareActivity activity, @NonNull Drawable icon, @NonNull String title) {
        super(-1, ItemType.STANDARD, icon, title);
        this.activity = activity;
    }

    @NonNull
    public ShareActivity getTarget() {
        return activity;
    }
}
