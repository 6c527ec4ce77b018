/*
 * Writes state into a Bundle and tries to restore it, reporting success.
 */
package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;

public interface SaveStateListener {

    void saveState(@NonNull Bundle outState);

    boolean restoreState(@NonNull Bundle outState);
}
