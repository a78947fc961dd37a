/*
 * Application subclass holding one process-wide downloading flag, set false on start;
 * DownloadService clears it when a download ends or the service is destroyed.
 */
package com.ixvolio.hbzydc.utils;

import android.app.Application;

public class MyApp extends Application {

	private boolean downloading;
	@Override
	public void onCreate() {
		super.onCreate();
		downloading = false;
	}

	public boolean getDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
}
