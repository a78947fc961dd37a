/*
 * Turns exceptions and tagged messages into text and posts them, with device and user details, to
 * the server's error-log endpoint on a background thread. reportException builds the root cause
 * and full trace, optionally writes them through FileLogger, and uploads them as type 1.
 * logIfEnabled uploads type 3, but only for tags that LogFilter matches. Because uploads go
 * through AsyncTasks.runInBackgroundDefault, callers never block on the request or see it fail.
 */
package com.ixmelor.android;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.prestruction.log.FileLogger;
import com.ixmelor.android.util.DeviceInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import timber.log.Timber;

public abstract class ErrorReporter {
    private static String buildUploadUrl() {
        // The server URL is concatenated directly, so it must end with a path separator.
        return AppConfig.getServerUrl() + "remote/errorLog/uploadErrorLog";
    }

    private static void uploadLog(int type, final String logText) {
        if (TextUtils.isEmpty(logText) || MobDits.application == null) { //全局变量还没初始化，则直接退出
            return;
        }

        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask<Integer, Object>() {
            @Override
            public Object runInBackground(Integer integer) {
                // Any Throwable, including one from building the params, is logged and swallowed,
                // so the background stream never errors.
                try {
                    final String url = buildUploadUrl();
                    // Params are read when the task runs, so they describe the user logged in at
                    // upload time, not at the time of the error.
                    final HashMap<String, String> params = buildLogParams(type, logText);
                    final HttpResponse2 resp = HttpUtils.post3(url, params);
                    if (AppConfig.isDebug()) {
                        Log.d("RemoteLog", "uploadLog: " + resp);
                    }
                } catch (Throwable ex) {
                    Timber.e(ex);
                }
                return null;
            }
        });
    }

    /**
     * Returns null when no user is stored or the user is not logged in; otherwise returns seven
     * fields. For example, model "X" on OS "9" gives mobileType "X|v9".
     */
    private static HashMap<String, String> buildLogParams(int type, final String logText) {
        Application app = MobDits.application;
        final RememberedUserAgent userAgent = RememberedUserAgent.getInstance(app);
        final User user = userAgent.getUser();
        if (user == null || !user.isLogged()) {
            return null;
        }
        final HashMap<String, String> p = new HashMap<>();
        p.put("mobileSys", "android");
        p.put("mobileVersion", MobDits.getVersionName(app));
        p.put("mobileType", DeviceInfo.getModel() + "|v" + DeviceInfo.getOsVersion());
        p.put("token", user.getUsertoken());
        p.put("empCode", user.getUid());
        p.put("logType", String.valueOf(type));
        p.put("errorLog", "" + logText);
        return p;
    }

    public static void reportUncaughtException(final Throwable throwable) { //记录未捕获的异常
        reportException("UNCAUGHT_EXCEPTION", throwable);
    }

    private static void reportException(final String prefix, final Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // The same text goes to the file and to the upload, for example "UNCAUGHT_EXCEPTION:
        // java.io.IOException: x" followed by the trace.
        final String root = getRootCauseString(throwable);
        final String stackTrace = stackTraceToString(throwable);
        if (AppConfig.isFileLogEnabled()) {
            FileLogger.write(prefix + ": " + root + "\n" + stackTrace);
        }
        uploadLog(1, prefix + ": " + root + "\n" + stackTrace);
    }

    public static void logIfEnabled(final String tag, String message) {
        if (LogFilter.getInstance().matches(tag)) {
            uploadLog(3, tag + ": " + message);
        }
    }

    /**
     * Prints the throwable, then walks its cause chain and prints each cause again into the same
     * buffer.
     */
    public static String stackTraceToString(final Throwable throwable) {
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        final String result = writer.toString();
        printWriter.close();
        return result;
    }

    /**
     * Follows getCause until it is null and returns that throwable's toString. A RuntimeException
     * caused by IOException("x") yields "java.io.IOException: x"; a throwable with no cause yields
     * itself.
     */
    public static String getRootCauseString(final Throwable throwable) {
        Throwable now = throwable;
        while (true) {
            Throwable cause = now.getCause();
            if (cause != null) {
                now = cause;
            }
            if (cause == null) {
                return now.toString();
            }
        }
    }

    public static void reportCrash(final Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }
}
