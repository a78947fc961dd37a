package com.zaltavio.hbzy.main;

import com.ixmelor.android.apps.AppInstallInfo;

import java.util.List;

/**
 * Supplies the installed-app list. InstalledAppsProvider is the database-backed implementation.
 */
public interface InstalledAppsSource {

    /**
     * 从数据库中读取安装过的app列表
     */
    List<AppInstallInfo> loadInstalledApps();

}
