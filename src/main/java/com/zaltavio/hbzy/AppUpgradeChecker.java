/*
 * Checks for a newer app version, then downloads, verifies and installs its APK. check fetches
 * version data on a background thread and stores it in the static latestInfo. On the UI thread it
 * then shows an uninstall dialog or an upgrade prompt, and calls the callback only when no upgrade
 * is needed. startUpgradeIfReady later uses the stored activity and version data to reuse or
 * download the APK, records its path in apkPath and hands off to ensureInstallPermission.
 * Installing always rechecks the file's MD5 against the version data, so the static fields must be
 * set before any install call.
 */
package com.zaltavio.hbzy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zaltavio.hbzy.AppEvents;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public abstract class AppUpgradeChecker {

    /**
     * Last fetched version data, possibly null; shared by the check, download and install steps.
     */
    private static LatestAppInfo latestInfo;
    /**
     * Weak, so the static field does not keep a finished activity alive; startUpgradeIfReady
     * treats a cleared reference as nothing to upgrade.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Absolute path of the verified or downloaded APK, set only after ensureApkAvailable succeeds;
     * read by ensureInstallPermission and installLatestApk.
     */
    private static String apkPath;

    public static LatestAppInfo getLatestInfo() {
        return latestInfo;
    }

    public static void check(Activity activity, AsyncTasks.DoneCallback callback) {

        // With no activity the check reports done as success, so callers carry on as if no upgrade
        // were needed.
        if (activity == null) {
            Log.e("AppUpgradeChecker", "check: activity is null");
            if (callback != null) {
                callback.onDone(true, 0, null);
            }
            return;
        }

        activityRef = new WeakReference<>(activity);

        // The 0 input reaches the background task, but the fetch does not use it.
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {

            @Override
            public Object runInBackground(Object data) {
                return checkUpgrade((Integer) data);
            }

            public Pair<Boolean, LatestAppInfo> checkUpgrade(Integer data) {
                return fetchLatestInfo(activity);
            }

        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object data) {
                showResult((Pair<Boolean, LatestAppInfo>) data);
            }

            public void showResult(Pair<Boolean, LatestAppInfo> result) {
                DebugLog.logDebug("AppUpgradeChecker", "need upgrade:" + result.first + " info:" + result.second);
                handleCheckResult(activity, result, callback);
            }
        });
    }

    private static void handleCheckResult(Activity activity, Pair<Boolean, LatestAppInfo> result, AsyncTasks.DoneCallback callback) {
        // result.second is non-null whenever result.first is true, because fetchLatestInfo reports
        // an upgrade only for non-null data.
        if (result.first) {
            if (result.second.requireUninstall()) {
                showUninstallDialog(activity);
            } else {
                // Uninstall takes precedence; otherwise the prompt receives false when the user
                // must upgrade and true when the upgrade is optional.
                if (result.second.userMustUpgrade()) {
                    HomeConfigNavigator.openUpgradePrompt(activity, false);
                } else {
                    HomeConfigNavigator.openUpgradePrompt(activity, true);
                }
            }
        } else {
            // The callback fires only on this branch; when an upgrade was found, the dialog or
            // prompt takes over and the callback is not called.
            if (callback != null) {
                callback.onDone(true, 0, null);
            }
        }
    }

    private static Pair<Boolean, LatestAppInfo> fetchLatestInfo(Activity activity) {
        // Runs on the background thread; latestInfo is overwritten even with null, so a failed
        // fetch clears older data.
        LatestAppInfo info = VersionsChecker.INSTANCE.fetchAppLatestVersionData();
        latestInfo = info;
        return Pair.create(info != null && info.hasNewVersion(), info);
    }

    private static void showUninstallDialog(Activity activity) {
        // The dialog is not cancelable, so the only way out is the button, which opens the system
        // uninstall screen for this package.
        new AlertDialog.Builder(activity)
                .setMessage("为提高用户体验，我们在新版本上做了极大的优化，请卸载原版本，安装新版本体验。")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        activity.startActivity(uninstallIntent);
                    }
                })
                .show();
    }

    private static void startUpgrade(Activity activity, LatestAppInfo info) {
        ensureApkAvailable(activity, info, new AsyncTasks.DoneCallback() {

            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                // The path is stored only once a verified or freshly downloaded file is ready;
                // installation then starts with a permission request allowed.
                if (success && result != null) {
                    apkPath = (String) result;
                    latestInfo = info;
                    ensureInstallPermission(activity, true);
                }
            }
        });

    }

    public static void startUpgradeIfReady() {

        // If the activity was collected or no download URL is known, an event reporting no upgrade
        // is posted instead of starting.
        Activity activity = activityRef != null ? activityRef.get() : null;
        String downloadUrl = latestInfo != null ? latestInfo.getDownloadUrlOfLatestApk() : null;
        if (activity != null && downloadUrl != null) {
            startUpgrade(activity, latestInfo);
        } else {
            postUpgradeEvent();
        }
    }

    public static void postUpgradeEvent() {
        EventBus.getDefault().post(new AppEvents.NoUpgradeNeededEvent());
    }

    private static Pair<String, String> getApkLocation() {
        // The APK always goes to the same place, an hbzy directory at the external storage root
        // with a file named after the app, so an earlier download can be reused.
        String destDir = Environment.getExternalStorageDirectory() + "/";
        destDir += "hbzy";

        String apkName = AppConfig.getAppName() + ".apk";

        FileUtils2.createDir(new File(destDir));

        return Pair.create(destDir, apkName);
    }

    /**
     * 确保安装包存在且完整，否则自动下载
     */
    private static void ensureApkAvailable(Activity activity, LatestAppInfo info, AsyncTasks.DoneCallback callback) {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage nothing is downloaded and the callback is not invoked;
        // only a toast is shown.
        if (status.equals(Environment.MEDIA_MOUNTED)) {

            Pair<String, String> location = getApkLocation();
            String apkPath = new File(location.first, location.second).getAbsolutePath();
            // An existing file is reused only if its MD5 matches the version data; a missing or
            // mismatched file is downloaded again to the same path.
            if (FileUtils.isFileExists(apkPath)) {
                if (verifyApkMd5(apkPath, info)) {
                    if (callback != null) {
                        callback.onDone(true, 0, apkPath);
                    }
                    return;
                }
            }

            downloadApk(activity, location.first, location.second, info.getDownloadUrlOfLatestApk(), callback);

        } else {
            Toast.makeText(activity, "存储卡不可用", Toast.LENGTH_SHORT).show();
        }
    }

    private static void downloadApk(Activity activity, String destDir, String fileName, String url, AsyncTasks.DoneCallback callback) {

        // The start, failure and cancel calls all use the same notification id, so each one
        // replaces or removes the single upgrade notification.
        Notifications.showNotification(activity, 2147483637, buildNotification(activity, 0));

        Map<String, String> headers = new HashMap<>();
        // Asks the server for the body without content encoding, so the saved bytes are the file
        // itself and its MD5 can match.
        headers.put("Accept-Encoding", "identity");

        HttpUtils.downloadAsyncWithParams(url, headers, destDir, fileName, 0L, new HttpUtils.TransferCallback() {

            @Override
            public void onProgress(int requestId, long bytes, int percent) {

                DebugLog.logDebug("AppUpgradeChecker", "onTransferUpdate: percent:" + percent);

                if (percent >= 0 && percent <= 100) {
                    int progressMod = percent % 20;
                }
            }

            @Override
            public void onFailure(int requestId, Call call, Exception error) {
                // On failure the callback is not called, so no path is stored and installation
                // does not start.
                Toast.makeText(activity, "下载安装包失败", Toast.LENGTH_SHORT).show();
                Notifications.showNotificationSafe(activity, 2147483637, buildFailedNotification(activity));
            }

            @Override
            public void onSuccess(int requestId, String response) {
                DebugLog.logDebug("AppUpgradeChecker", "onTransferComplete: download apk success " + response);
                // The progress notification is removed before the saved file's absolute path is
                // reported.
                Notifications.cancelNotification(activity, 2147483637);
                if (callback != null) {
                    callback.onDone(true, 0, new File(destDir, fileName).getAbsolutePath());
                }
            }
        });
    }

    private static Notifications.NotificationOptions buildNotification(Context context, int progress) {
        Notifications.NotificationOptions notificationOptions = new Notifications.NotificationOptions(R.drawable.ic_notification,
                context.getString(R.string.app_upgrade_notification_title), context.getString(R.string.app_upgrade_notification_message));
        return notificationOptions;
    }

    private static Notifications.NotificationOptions buildFailedNotification(Context context) {
        Notifications.NotificationOptions notificationOptions = new Notifications.NotificationOptions(R.drawable.ic_notification,
                context.getString(R.string.app_upgrade_notification_title), context.getString(R.string.app_upgrade_notification_message_failed));
        notificationOptions.setProgress(0);
        return notificationOptions;
    }

    private static void installApk(Context context, String apkPath, LatestAppInfo info) {
        Log.d("installx", "installApk apkPath=" + apkPath);
        // A missing context, path or version data makes this call do nothing, without any message.
        if (context != null && !TextUtils.isEmpty(apkPath) && info != null) {

            // The MD5 is checked here as well, because installLatestApk reaches this point without
            // passing through ensureApkAvailable.
            boolean verified = verifyApkMd5(apkPath, info);
            if (verified) {
                Log.d("installx", "start install apk");
                AppUtils.installApp(apkPath);
            } else {
                ToastUtils.showLong(R.string.prompt_security_apk_md5_mismatch);
                // On a mismatch the actual MD5 is logged for comparison with the expected value.
                timber.log.Timber.d("apk md5:" + FileUtils.getFileMD5ToString(apkPath));
            }
        }
    }

    private static boolean verifyApkMd5(String apkPath, LatestAppInfo info) {
        // The comparison ignores letter case; a null computed MD5 or a missing expected value
        // gives false.
        String md5 = FileUtils.getFileMD5ToString(apkPath);
        return md5 != null && md5.equalsIgnoreCase(info.getApkMd5());
    }

    // Android 8.0 以上需要应用许可
    public static void ensureInstallPermission(Context context, boolean requestPermission) {

        // From Android 8.0 the app needs permission to install packages; below that the APK is
        // installed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = context.getPackageManager();
            boolean trust = pm.canRequestPackageInstalls();
            Log.d("installx", "ensurePermissionThenInstall trusted=" + trust + " requestPermission=" + requestPermission);
            if (trust) {
                installApk(context, apkPath, latestInfo);
            } else if (requestPermission) {
                // context must be an Activity on this path; the outcome arrives in the activity's
                // permission result callback under request code 3080, and installing then needs
                // another call such as installLatestApk.
                android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 3080);
            }

        } else {
            installApk(context, apkPath, latestInfo);
        }

    }

    public static void installLatestApk(Context context) {
        // Uses the path and version data stored by an earlier startUpgrade; if either is null,
        // nothing happens.
        installApk(context, apkPath, latestInfo);
    }

}
