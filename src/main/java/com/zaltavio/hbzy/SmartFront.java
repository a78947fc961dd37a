/*
 * Application class that sets up process-wide services and holds static flags for the unlock
 * screen. attachBaseContext runs first: it publishes the static context, sets the app id and debug
 * mode, and installs the crash handler. onCreate then sets up logging and, on non-rooted devices,
 * crash reporting, databases, HTTP, the remembered user and location, before the superclass
 * onCreate. Each location request is removed after its first result and re-armed by a broadcast.
 */
package com.zaltavio.hbzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.LogTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.zaltavio.base.AppLog;
import com.zaltavio.base.database.RealmManager;
import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.deamon.CrashHandler;
import com.zaltavio.hbzy.visit.offline.ImageCachesManager;

import net.sqlcipher.database.SQLiteDatabase;

import timber.log.Timber;

public class SmartFront extends MobDits implements TencentLocationListener
{
	public String startUrl = "";

	/** 应用的 Context */
	public static Context context;

	/** 应用回到前台时需要以手势密码解锁 */
	public static boolean reLoginRequired;

	/**
	 * Stores the flag as reLoginRequired: true when the app goes to the background.
	 */
	public static void setInBackground(boolean inBackground) {
		reLoginRequired = inBackground;
	}

	/** 锁屏后回到界面时需要以手势密码解锁 */
	public static boolean needsRelogin;

	/** 正在退出应用：不再锁屏 */
	private static boolean exiting;

	public static void setNeedsRelogin(boolean needsRelogin) {
		SmartFront.needsRelogin = needsRelogin;
	}

	public static void setExiting(boolean exiting) {
		SmartFront.exiting = exiting;
		// Exiting clears any pending relogin, and while exiting stays true setScreenLocked cannot
		// set it again.
		if (exiting) {
			needsRelogin = false;
		}
	}

	/**
	 * 屏幕已锁定（锁屏或长时间离开），退出中的应用除外
	 */
	public static void setScreenLocked(boolean locked) {
		// Example: locked true while exiting is true leaves needsRelogin false; locked false
		// always clears it.
		needsRelogin = locked && !exiting;
	}

	@Override
	protected void onPrepare()
	{
		super.onPrepare();
	}

	@Override
	protected void attachBaseContext(Context base) {
		AppLog.record("SmartFront attachBaseContext");
		super.attachBaseContext(base);
		// context is set here, before onCreate, so code run during startup can read it.
		instance = this;
		context = this;
		Utils.init(this);
		AppLog.record("SmartFront attachBaseContext attachBase");
       // Set ahead of onCreate, so initCrashReport and initLogger there already see debug as true.
       AppConfig.setApplicationId("com.zaltavio.hbzy");
       AppConfig.setDebug(true);

		//crash拦截
		CrashHandler crashHandler = new CrashHandler(this);
		// Installed as the default handler for every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

	}

	@Override
	public void onCreate()
	{
		// The VM policy is built with no checks enabled, so this replaces any existing VM policy
		// with an empty one.
		enableStrictMode();
        initLogger();

		//检测是否root，若是则取消应用初始化操作
		if (!DeviceUtils.isDeviceRooted()) {
			initServices();
		}

		super.onCreate();

     ImageCachesManager.INSTANCE.removeOutdatedDatabaseFile();
	}

   private void initServices() {
       initCrashReport();

       AppLog.record("SmartFront onCreate start");
       // SQLCipher's native libraries must be loaded before any encrypted database is opened.
       SQLiteDatabase.loadLibs(this);
       RealmManager.init(this);
       HttpUtils.init(this);

       // The remembered user is loaded before setCrashUserId so its uid can be attached to crash
       // reports.
       RememberedUserAgent.getInstance(this).loadLoggedUser();

       startLocationUpdates();

       setCrashUserId();

       AppLog.record("SmartFront onCreate end");

       registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
   }

   private void startLocationUpdates() {
        try {
            locationRequest = TencentLocationRequest.create();
            locationRequest.setRequestLevel(3);
            locationManager = TencentLocationManager.getInstance(this);
            locationManager.requestLocationUpdates(locationRequest, this);

            // Later broadcasts with this action restart location updates, since onLocationChanged
            // removes them after each result.
            IntentFilter intentFilter = new IntentFilter("com.zaltavio.hbzy.REQUEST_LOCATION");
            registerReceiver(new LocationRefreshReceiver(), intentFilter);
        } catch (Throwable e) {
            Timber.d(e);
        }
    }

    private void setCrashUserId() {
        String userId = RememberedUserAgent.getLoggedUid();
        Timber.d("userId:" + userId);
        if (!TextUtils.isEmpty(userId)) {
            CrashReport.setUserId(userId);
        }
    }

    private void initCrashReport() {
       Context context = getApplicationContext();
       CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", com.ixmelor.android.AppConfig.isDebug());
       CrashReport.setIsDevelopmentDevice(context, com.ixmelor.android.AppConfig.isDebug());
   }

    private void initLogger() {
        LogTracker.INSTANCE.init();
        // Logging is on in debug builds or while LogTracker reports tracking; the choice is fixed
        // once here, so later changes do not switch the adapter.
        boolean useLogger = com.ixmelor.android.AppConfig.isDebug() || LogTracker.INSTANCE.isTracking();
        if (useLogger) {
            LogService.start(this);
            Timber.plant(new Timber.DebugTree());
        }
        final boolean enabled = useLogger;
        Logger.
                addLogAdapter(new AndroidLogAdapter() {
                    @Override
                    public boolean isLoggable(int logLevel, String tag) {
                        return enabled;
                    }
                });
    }

    private void enableStrictMode() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private TencentLocationManager locationManager;
	public interface LocationResultCallback
    {
       public void onLocation(TencentLocation location);
    }
	private LocationResultCallback locationCallback;
	
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason)
    {
		// Only successful fixes reach the callback, but updates are removed either way, making
		// each request a single shot.
		if (error == TencentLocation.ERROR_OK && locationCallback != null)
        {
			locationCallback.onLocation(location);
        }
		
		//定位结束，注销监听
		locationManager.removeUpdates(SmartFront.this);		
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc)
    {

	}

    private TencentLocationRequest locationRequest;
	
	class LocationRefreshReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.zaltavio.hbzy.REQUEST_LOCATION".equals(action))
			{
				// Re-registers with the request and listener that startLocationUpdates stored.
				locationManager.requestLocationUpdates(locationRequest, SmartFront.this);
			}
		}
		
	}
}
