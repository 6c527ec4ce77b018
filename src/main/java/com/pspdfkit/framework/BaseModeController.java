/*
 * Base for mode controllers that keeps a context and the host of modes; exitMode asks that host to
 * leave whichever mode is active.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class BaseModeController {
    @NonNull protected Context context;
    @NonNull protected ModeHost modeHost;

    public BaseModeController(@NonNull Context context, @NonNull ModeHost modeHost) {
        this.context = context;
        this.modeHost = modeHost;
    }

    public void exitMode() {
        modeHost.exitCurrentlyActiveMode();
    }
}
