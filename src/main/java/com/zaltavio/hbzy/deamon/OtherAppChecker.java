/*
 * Checks whether external apps are installed, using two sources: a private preferences file whose
 * values are package names, and a list of app records read from the local database, which is
 * opened with a password. countMissingApps works from the preferences file, and needsUpdate
 * reloads the database list and checks only its first record.
 */
package com.zaltavio.hbzy.deamon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.ExternalAppItem;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.util.List;
import java.util.Map;

/**
 * 第三方应用是否安装检测器
 */
public class OtherAppChecker {
	
	private String packageName = null;
	private String appName = null;
	private SharedPreferences userSp;
	private SharedPreferences.Editor editor;
	private Context context;
	private List<ExternalAppItem> appList;
	private LocalDataAccess dataAccessHandler;
	
	public OtherAppChecker(Context context) {
		this.context = context;
		// Mode 0 is MODE_PRIVATE.
		userSp = context.getSharedPreferences("OtherAppSp", 0);
		editor = userSp.edit();
		dataAccessHandler = new LocalDataAccess(AppDatabaseHelper.getInstance(
				context).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
		this.appList = dataAccessHandler.getAndroidApps();
	}
	
	/**
	 * 检测第三方应用是否安装
	 * 
	 * @return 未安装应用的个数
	 */
	public int countMissingApps() {
		// Starts at the number of entries and subtracts one for each package that is found, so a
		// package that is not found stays counted; e.g. three entries with two installed give 1.
		// Every value must be a String.
		int x = userSp.getAll().size();
		Map<String, ?> allAppMap = userSp.getAll();
		for (String s : allAppMap.keySet()) {
			
			String packageName = (String) allAppMap
					.get(s);
			try {
				if (context.getPackageManager().getPackageInfo(
						packageName, 0) != null)// 如果不为空,则表示应用已经安装
						{
					x--;
				}
				
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return x;
	}
	
	/**
	 * 第一个外部应用的计数不为0且未安装时返回true
	 * 
	 * @return 是否需要提示
	 */
	public boolean needsUpdate() {
		// Reloaded on each call, so records changed after construction are seen.
		this.appList = dataAccessHandler.getAndroidApps();
		if (appList != null && appList.size() != 0) {
			ExternalAppItem versionItem = appList.get(0);
			// Returns true only when the first record has a non-zero count and its package is
			// unavailable; an empty list, a null first record or a zero count give false.
			if (null != versionItem && versionItem.getCount() != 0) {
				if (!versionItem.isPackageAvailable(context)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
}
