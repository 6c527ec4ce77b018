/*
 * Bundles a FragmentManager, a tag and a SaveStateListener into one object whose public final
 * fields are set only by the constructor and cannot change afterwards.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

public final class FragmentRegistration {
    @NonNull public final FragmentManager fragmentManager;
    @NonNull public final String tag;
    @NonNull public final SaveStateListener listener;

    public FragmentRegistration(@NonNull FragmentManager fragmentManager, @NonNull String tag, @NonNull SaveStateListener listener) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.listener = listener;
    }
}
