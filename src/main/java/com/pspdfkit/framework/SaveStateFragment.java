package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Holds saved state until a listener can restore it, because the listener may be set before or
 * after onCreate.
 */
public final class SaveStateFragment extends Fragment {

    @Nullable private SaveStateListener listener;

    /**
     * Saved state that has not been restored by a listener yet.
     */
    @Nullable private Bundle pendingState;

    @Override public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            pendingState = savedInstanceState;

            // Let's try to restore the state as soon as possible.
            if (listener != null) {
                // The state is discarded only if the listener reports that it restored it;
                // otherwise setListener tries again.
                if (listener.restoreState(savedInstanceState)) {
                    pendingState = null;
                }
            }
        }
    }

    public final void setListener(@Nullable SaveStateListener saveStateListener) {
        this.listener = saveStateListener;

        // Whenever the listener is set, we try to restore the saved state, if we have one.
        if (listener != null && pendingState != null) {
            // pendingState is kept even when this succeeds, so setting a listener again hands it
            // the same bundle.
            listener.restoreState(pendingState);
        }
    }

    @Override public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (listener != null) {
            listener.saveState(outState);
        }
    }
}
