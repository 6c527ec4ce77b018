package com.pspdfkit.framework.jni;

import android.content.Context;
import android.support.annotation.NonNull;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Load a native library using ReLinker.
 */
final class ReLinkerLoader {

    /**
     * Load a native library using ReLinker.
     *
     * @param context The context.
     * @param libName The name of the library, without any prefix or suffix
     */
    static void loadLibrary(Context context, @NonNull String libName) {
        // The third argument is the library version ReLinker uses to tell apart copies it unpacks
        // from the APK.
        ReLinker.loadLibrary(context, libName, "2.7.0");
    }

}
