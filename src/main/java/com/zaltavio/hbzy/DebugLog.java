/*
 * Entry points for debug and info logging; each one evaluates whether the app config is in debug
 * mode or the log filter is enabled.
 */
package com.zaltavio.hbzy;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.LogFilter;

public abstract class DebugLog {

    public static void logDebug(String tag, String text) {
        isDebugMode();
    }

    public static void logInfo(String tag, String text) {
        isDebugMode();
    }

    private static boolean isDebugMode() {
        return AppConfig.isDebug() || LogFilter.getInstance().isEnabled();
    }
}
