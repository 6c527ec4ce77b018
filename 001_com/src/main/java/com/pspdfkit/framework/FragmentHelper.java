package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Adds and removes headless fragments (such as the image picker) on a fragment manager.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    /**
     * Adds the fragment under the given tag, unless it is already added.
     */
    public static void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull String tag) {
        if (fragment.isAdded()) {
            return;
        }
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Removes the fragment; does nothing if there is no manager (the fragment was never added).
     */
    public static void removeFragment(@Nullable FragmentManager fragmentManager, @NonNull Fragment fragment) {
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
