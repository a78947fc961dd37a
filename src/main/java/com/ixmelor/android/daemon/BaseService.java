/*
 * Adds debug logging around the Service lifecycle: each overridden callback logs its own name,
 * then delegates to the platform Service and returns whatever the superclass returns.
 */
package com.ixmelor.android.daemon;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;

import com.ixmelor.android.util.LogUtil;

public abstract class BaseService extends Service{
	/**
	 * Logs only when LogUtil.isDebugLoggable() is true. getSimpleName reports the runtime
	 * subclass, so pid 1234, thread 5 and "onCreate()" give "Name[1234:5]:onCreate()".
	 */
	protected final void logMessage(String msg) {
		if (LogUtil.isDebugLoggable()) {
			LogUtil.d(String.format("%s[%d:%d]:%s", 
					this.getClass().getSimpleName(),
					android.os.Process.myPid(),
					Thread.currentThread().getId(),
					msg));
		}
	}

	/**
	 * Same prefix and debug check as logMessage, with the throwable passed to LogUtil.d as well.
	 */
	protected final void logError(String msg, Throwable t) {
		if (LogUtil.isDebugLoggable()) {
			LogUtil.d(String.format("%s[%d:%d]:%s", 
					this.getClass().getSimpleName(),
					android.os.Process.myPid(),
					Thread.currentThread().getId(),
					msg), t);
		}
	}

	@Override
	public void onCreate() {
		this.logMessage("onCreate()");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.logMessage("onStart()");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		this.logMessage("onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		this.logMessage("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		this.logMessage("onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		this.logMessage("onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.logMessage("onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

}
