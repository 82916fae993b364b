/*
 * Passes a tag and message unchanged to android.util.Log at error, info or debug level.
 */
package com.dravetix.gpstesttools.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
