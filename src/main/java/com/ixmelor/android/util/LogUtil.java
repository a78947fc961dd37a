/*
 * Wraps android.util.Log so every message goes out under the shared, reassignable TAG, with a null
 * message replaced by "" before logging. isDebugLoggable asks Log whether DEBUG output is enabled
 * for the current TAG.
 */
package com.ixmelor.android.util;

import android.util.Log;

public class LogUtil {

    public static String TAG = "mobdits";

    public static int i(String message) {
        return Log.i(TAG, message == null ? "" : message);
    }

    public static int d(String message) {
        return Log.d(TAG, message == null ? "" : message);
    }

    public static int d(String message, Throwable tr) {
        return Log.d(TAG, message == null ? "" : message, tr);
    }

    public static int e(String message) {
        return Log.e(TAG, message == null ? "" : message);
    }

    public static int e(String message, Throwable tr) {
        return Log.e(TAG, message == null ? "" : message, tr);
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static boolean isDebugLoggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

}
