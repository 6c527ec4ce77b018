package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Adds and removes headless fragments at once, so they are attached when the call returns.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    public static void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull String tag) {
        // commitNow runs the transaction before returning. It cannot be combined with the back
        // stack, and like commit it throws once the state has been saved.
        fragmentManager.beginTransaction().add(fragment, tag).commitNow();
    }

    /** Does nothing when there is no fragment manager, as for a fragment that was never added. */
    public static void removeFragment(@Nullable FragmentManager fragmentManager, @NonNull Fragment fragment) {
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        }
    }
}
