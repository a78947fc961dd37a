/*
 * Reports device, build, network and app-version details, mostly as static reads of
 * android.os.Build and system services. A lazily created singleton holds the TelephonyManager and
 * display metrics captured once in its constructor. It also stores the constructing context in a
 * static field that getVersionName reads, so getInstance must run before getVersionName can return
 * a real version.
 */
package com.ixmelor.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
	 private static Context appContext;

	private TelephonyManager telephonyManager;
	private DisplayMetrics displayMetrics;
	private WindowManager windowManager;
	private static DeviceInfo instance;
	
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static DeviceInfo getInstance(Context context){
		if(instance == null){
			instance = new DeviceInfo(context);			
		}
		return instance;
		
	}	
	public static String channel;
	public static String getChannel() {
		
		// Falls back to "android" while the public channel field has no text; execute2 sends this
		// value as the User-Agent header.
		if(StringUtils.hasText(channel)){
			return channel ;
		} 
		return "android" ;
		
	}
	private DeviceInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		displayMetrics = new DisplayMetrics();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		this. appContext =context  ;
	}

	/**
	 * 获取设备的型号，例如Milestone, Nexus 4
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	/**
	 * 获取应用的版本，例如2.2.4
	 */
	public static String getVersionName() {
		// Any exception, including a null appContext before getInstance has run, yields "".
		try {
			PackageManager manager =  DeviceInfo. appContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo( DeviceInfo. appContext .getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 获取设备的操作系统供应商，例如Samsung, motorola
	 */
	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	/**
	 * 获取手机的OS Version
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	/**
	 * 获取手机的IMEI号
	 */
	public String getDeviceId() {
		return telephonyManager.getDeviceId();
	}
	/**
	 * 获取mac地址
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns null when the Wi-Fi manager has no connection info.
		if (info != null) {
			String mac = info.getMacAddress();
			return mac;
		} else {
			return null;
		}
	}
	/**
	 * 获取手机号
	 */
	public String getPhoneNumber()  {
		String tel = telephonyManager.getLine1Number();
		final String prefix = "+86";
		// Strips a leading "+86" prefix and leaves other numbers unchanged, e.g. "+86" followed by
		// 11 digits becomes those 11 digits.
		if (tel != null && tel.startsWith(prefix)) {
			tel = tel.substring(prefix.length());
		}
		return tel;
	}
	/**
	 * 获取屏幕的宽度
	 */
	public int getScreenWidth() {
		// Width in pixels as measured when the singleton was created; later rotation is not
		// reflected.
		return displayMetrics.widthPixels;
	}
}
