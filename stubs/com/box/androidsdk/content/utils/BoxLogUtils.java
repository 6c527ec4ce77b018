/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): error logging to
 * the Android log.
 */
package com.box.androidsdk.content.utils;

import android.util.Log;

public class BoxLogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, t == null ? "" : t.getMessage(), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** An error that does not stop the program. */
    public static void nonFatalE(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
