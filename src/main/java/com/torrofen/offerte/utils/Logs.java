/*
 * Static wrappers around android.util.Log that tag every message "my_tag" and write only while
 * isLogsEnabled is true; it starts false and nothing here changes it, so every call is silent.
 */
package com.torrofen.offerte.utils;

import android.util.Log;

public class Logs {

    private static boolean isLogsEnabled = false;
    private static final String TAG = "my_tag";

    public static void i(String string) {
        if (isLogsEnabled)
            Log.i(TAG, string);
    }

    public static void e(String string) {
        if (isLogsEnabled)
            Log.e(TAG, string);
    }

    public static void d(String string) {
        if (isLogsEnabled)
            Log.d(TAG, string);
    }

    public static void v(String string) {
        if (isLogsEnabled)
            Log.v(TAG, string);
    }

    public static void w(String string) {
        if (isLogsEnabled)
            Log.w(TAG, string);
    }
}
