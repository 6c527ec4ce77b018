/*
 * Holds one share destination, meaning an app's package name, display label and icon, together
 * with the ShareTarget action it accepts; each field is final, set once by the constructor and
 * only read through the getters.
 */
package com.pspdfkit.document.sharing;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class ShareActivity {
    @NonNull
    private final String packageName;
    @NonNull
    private final String label;
    @NonNull
    private final Drawable icon;
    /**
     * This is the action used to build the intent for this app, either SEND or VIEW.
     */
    @NonNull
    private final ShareTarget action;

    public ShareActivity(
            @NonNull final String packageName,
            @NonNull final String label,
            @NonNull final Drawable icon,
            @NonNull final ShareTarget action) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.action = action;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @NonNull
    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    public ShareTarget getAction() {
        return action;
    }
}
