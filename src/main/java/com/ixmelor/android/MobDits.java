package com.ixmelor.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用基类：保存全局的应用实例与上下文
 */
public class MobDits extends com.ixvolio.hbzydc.utils.MyApp {

    public static MobDits instance;
    public static MobDits app;
    public static Application application;
    public static Context appContext;
    public static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = app = this;
        application = this;
        // Set here so code running before onCreate already finds a context. It is the base context
        // until onCreate replaces it.
        appContext = context = base;
    }

    @Override
    public void onCreate() {
        // onPrepare runs before the parent's onCreate does its own initialization.
        onPrepare();
        super.onCreate();
        appContext = context = getApplicationContext();
    }

    /**
     * 应用初始化之前调用
     */
    protected void onPrepare() {
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
