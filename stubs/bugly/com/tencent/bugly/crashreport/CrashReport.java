// Stand-in for Tencent Bugly's CrashReport, a crash-reporting service that uploads to its vendor's
// servers: it is not rebuilt. The app's calls are kept in process: the user id and the caught
// exceptions go to the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class CrashReport {
    private static String userId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        // Sets no uncaught-exception handler, unlike Bugly, which records app crashes.
        Log.i("CrashReport", "crash reports stay on the device (app " + appId + ")");
    }

    public static void setIsDevelopmentDevice(Context context, boolean development) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception, user " + userId, throwable);
    }

    // JavaScript errors of a page are not reported anywhere: the monitor only takes pages that run JavaScript
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return webView.getSettings().getJavaScriptEnabled();
    }
}
