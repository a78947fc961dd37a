package com.zaltavio.hbzy.update;

/**
 * 本地 H5 站点（下载解压在 LocalSitesDownloader 的 SITE_ROOT 下）的访问地址
 */
public class LocalSiteMgr {

    private static final LocalSiteMgr instance = new LocalSiteMgr();

    public static LocalSiteMgr getLocalSiteMgr() {
        return instance;
    }

    /** 站点根目录的 file:// 地址，以 "/" 结尾 */
    public String getSiteRootUrl() {
        return "file://" + LocalSitesDownloader.INSTANCE.getSITE_ROOT() + "/";
    }
}
