/*
 * Plain holder for upgrade data that UpgradeManager.refreshUpdateInfo fills from the local
 * database. Equality and hashing use platform alone, so two instances with the same platform are
 * equal whatever their versions.
 */
package com.ixmelor.android.apps;

import java.util.Date;

/**
 * 应用升级信息，按平台类型区分。
 *
 */
public class UpdateInfo {
	/**
	 * 客户端申请的平台类型，目前只使用<b>ANDROID</b>。
	 */
	public String platform;
	/**
	 * 应用中文名称
	 */
	public String appName;
	/**
	 * 应用新版本号，大于当前安装的版本号时表示有新版本。
	 */
	public int newVersion;
	/**
	 * 服务器版本的版本名称
	 */
	public String serverVersion;
	/**
	 * 应用升级时间
	 */
	public Date updateTime;
	/**
	 * 应用升级日志
	 */
	public String updateLog;
	/**
	 * 数据中心提供的应用页面链接地址
	 */
	public String pageUrl;
	/**
	 * 数据中心提供的是否强制更新标记
	 */
	public int forceUpdate;
	/**
	 * Always set to "update.apk" by refreshUpdateInfo and used as the attachment name for both the
	 * download and the install lookup.
	 */
	public String apkName;

	/**
	 * Gives 31 plus the platform hash, or 31 when platform is null, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((platform == null) ? 0 : platform.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UpdateInfo other = (UpdateInfo) obj;
		if (platform == null) {
			if (other.platform != null)
				return false;
		} else if (!platform.equals(other.platform))
			return false;
		return true;
	}
}
