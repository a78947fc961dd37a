/*
 * Serializable record for one app entry. The fields read from config (id, title, icon, install,
 * version, location, link data, page id) sit beside runtime values: a deleted flag, download and
 * freed sizes, a new-data flag and a count. Ordering uses location alone, so sorting a list puts
 * lower locations first. toString shows only the deleted flag and the title.
 */
package com.ixmelor.android.apps;

import java.io.Serializable;

/**
 * 应用本地信息
 *
 */
public class AppInstallInfo implements Serializable, Comparable<AppInstallInfo> {
    /**
     * A fixed UID keeps stored serialized objects readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -1426374130587477074L;
    private String appid;
    private String title;
    private String icon;
    private String install;
    private String appversion;
    /**
     * Filled from the location tag as an int and used as the sort key in compareTo.
     */
    private int location;
    private String linkStyle;
    private String link;
    private String linkConfig;
    /**
     * Starts at 0; toString prints it first.
     */
    private int deleted = 0;
    //下载的app size
    private long space;

    //删除app后，释放的空间大小
    private long deleteSpace;

    private boolean hasNewData = false;
    /**
     * Filled from the pageid tag by AppConfigParser.
     */
    private int pageId;

    public long getDeleteSpace() {
        return deleteSpace;
    }

    public void setDeleteSpace(long deleteSpace) {
        this.deleteSpace = deleteSpace;
    }

    /**
     * Starts at 0 and changes only through setCount.
     */
    private int count = 0;

    public long getSpace() {
        return space;
    }

    public void setSpace(long space) {
        this.space = space;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public boolean isHasNewData() {
        return hasNewData;
    }

    public void setHasNewData(boolean hasNewData) {
        this.hasNewData = hasNewData;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    /**
     * Subtracts locations: location 3 against 7 gives -4, so the entry at 3 sorts before the one
     * at 7, and equal locations compare as 0.
     */
    @Override
    public int compareTo(AppInstallInfo oth) {
        return this.location - oth.location;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getInstall() {
        return install;
    }

    public void setInstall(String install) {
        this.install = install;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getLinkStyle() {
        return linkStyle;
    }

    public void setLinkStyle(String linkStyle) {
        this.linkStyle = linkStyle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkConfig() {
        return linkConfig;
    }

    public void setLinkConfig(String linkConfig) {
        this.linkConfig = linkConfig;
    }

    /**
     * For example, deleted 0 and title "Mail" give "deleted:0:Mail".
     */
    @Override
    public String toString() {
        return "deleted:" + deleted + ":" + title;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

}
