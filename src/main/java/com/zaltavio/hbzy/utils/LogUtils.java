package com.zaltavio.hbzy.utils;

import timber.log.Timber;

/**
 * 调试日志：交给应用的 Timber
 */
public class LogUtils {
    public static void log(String tag, String message) {
        // Logs at debug level under the given tag. Whether it appears depends on the planted
        // Timber trees.
        Timber.tag(tag).d(message);
    }
}
