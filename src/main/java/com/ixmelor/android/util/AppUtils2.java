package com.ixmelor.android.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixmelor.android.MobDits;

import java.util.List;

public abstract class AppUtils2 {

    /**
     * get Application
     */
    public static Application getApplication(){
       return MobDits.application;
    }
    /**
     * get version code
     * @return version code
     */
    public static int getVersionCode() {

        return getVersionCodeOf(AppUtils2.getApplication());
    }
    /**
     * get version name
     */
    public static String getVersionName() {

        return getVersionNameOf(getApplication());
    }

    /**
     * Get the version name corresponding to the package name
     *
     * @param context the application context
     * @return the version name of the package name corresponding to the package
     */
    public static String getVersionNameOf(Context context) {
        // Returns "" when the package is not found. pi.versionName itself may also be null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.getMessage(), e);
        }
        return versionName;
    }

    /**
     * get package name
     * @return package name
     */
    public static String getPackageName(){
        return getPackageNameOf(getApplication());
    }

    /**
     * get package name
     * @return package name
     */
    public static String getPackageNameOf(Context context){

        return context.getPackageName();
    }


    /**
     * Get the version code corresponding to the package name
     *
     * @param context the application context
     * @return the version code of the package name corresponding to the package
     */
    public static int getVersionCodeOf(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.getMessage(), e);
        }
        return versionCode;
    }

    /**
     * 隐藏输入法
     * @param view the view
     */
    public static void hideSoftInput(View view) {
        // A null view is ignored.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    /**
     * 判断app是前后台
     */

    public static boolean isAppForeground() {
        // The empty string matches no package name, so the result is false unless a foreground
        // process is found.
        String foregroundProcessName = "";
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null && !processInfoList.isEmpty()) {
                // Only the first entry of the list is examined. It counts only when its importance
                // is IMPORTANCE_FOREGROUND.
                ActivityManager.RunningAppProcessInfo processInfo = processInfoList.get(0);
                if (processInfo != null && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foregroundProcessName = processInfo.processName;
                }
            }
        } else {
            // Below Lollipop, the package of the top activity in the most recent task is used.
            // This assumes at least one running task.
            foregroundProcessName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }

        // Compares a process name with the package name, so the result is true only when they are
        // exactly equal.
        return TextUtils.equals(AppUtils2.getPackageName(), foregroundProcessName);
    }


    public static String getDataDir(){

        return FileUtils2.getAppDir();
    }

}
