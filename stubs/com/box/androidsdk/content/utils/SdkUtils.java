/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): string helpers.
 */
package com.box.androidsdk.content.utils;

public class SdkUtils {

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** True for null or empty. */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
