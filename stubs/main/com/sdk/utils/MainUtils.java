/*
 * Stand-in for the publisher SDK's MainUtils: show_log writes a debug log line.
 */
package com.sdk.utils;

import android.util.Log;

public class MainUtils {
    public static void show_log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
