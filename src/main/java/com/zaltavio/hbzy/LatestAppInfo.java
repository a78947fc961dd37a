/*
 * Holds the latest-version answer that parseJson builds from a JSON string: a result flag plus an
 * optional json payload with the version details. Each accessor tests for a missing payload and
 * falls back to an empty string or false, or to null for the md5. Callers can therefore read
 * fields without checking json themselves. Check success() first to tell a real answer from an
 * empty or failed one.
 */
package com.zaltavio.hbzy;

import com.ixmelor.android.IGsonEntity;
import com.ixmelor.android.GsonUtils;

/**
 * 封装了从后台获取到的最新版本信息
 */
public class LatestAppInfo implements IGsonEntity {
    
    /**
     * Stays null when the response carries no payload; every accessor below tests for that case.
     */
    public JsonBean json;
    public boolean result;

    /**
     * 尝试解析一串JSON字符串得到最新应用程序信息对象
     */
    public static LatestAppInfo parseJson(String jsonStr) {
        return GsonUtils.fromJson(jsonStr, LatestAppInfo.class);
    }

    /**
     * 判断是否请求成功
     * 
     * @return true代表请求成功，false代表失败
     */
    public boolean success() {
        // Both parts are required, so result true with a null payload still counts as a failure.
        return this.result && this.json != null;
    }

    /**
     * 获取升级提示
     */
    public String getUpgradeNotification() {
        return this.json != null ? this.json.content : "";
    }

    /**
     * 获取最新版apk文件的下载地址
     */
    public String getDownloadUrlOfLatestApk() {
        return this.json != null ? this.json.url : "";
    }

    /**
     * 获得最新版版本号
     */
    public String getLatestVersionNumber() {
        return this.json != null ? this.json.versionNo : "";
    }

    /**
     * 判断是否要求卸载客户端
     * 
     * @return boolean
     */
    public boolean requireUninstall() {
        // Only the exact value 1 means uninstall; 0 or any other integer reads as false.
        return this.json != null && this.json.uninstall == 1;
    }

    /**
     * 判断用户是否必须要升级
     * 
     * @return true代表必须升级，false代表无此必要
     */
    public boolean userMustUpgrade() {
        // Same rule as requireUninstall: hardUpdate must be exactly 1, so a value of 2 does not
        // force an upgrade.
        return this.json != null && this.json.hardUpdate == 1;
    }

    /**
     * 获得最新apk的md5校验码
     */
    public String getApkMd5() {
        // Unlike the string accessors above, a missing payload gives null here rather than an
        // empty string, so callers must null-check the checksum before comparing it.
        return this.json != null ? this.json.md5 : null;
    }
    
    /**
     * 判断是否有新版本
     * 
     * @return true代表有新版本
     */
    public boolean hasNewVersion() {
        // updateFlag is a real boolean, while uninstall and hardUpdate are ints compared with 1.
        return this.json != null && this.json.updateFlag;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("LatestAppInfo{");
        sb.append("json=").append(this.json);
        sb.append(", result=").append(this.result);
        sb.append('}');
        return sb.toString();
    }

    /**
     * 封装一部分从后台得到的应用程序信息
     */
    public static class JsonBean implements IGsonEntity {
        public String content; // 升级提示
        public int hardUpdate; // 是否必须升级
        public int id;
        public String type; // 客户端类型
        public int uninstall; // 是否卸载客户端
        public String url; // 升级地址
        public String versionNo; // 版本号
        public boolean updateFlag;
        public String moduleType;
        public String md5;

        /**
         * Prints content, hardUpdate, id, type, uninstall, url and versionNo; updateFlag,
         * moduleType and md5 are left out of the text.
         */
        public String toString() {
            final StringBuilder sb = new StringBuilder("JsonBean{");
            sb.append("content='").append(this.content).append('\'');
            sb.append(", hardUpdate=").append(this.hardUpdate);
            sb.append(", id=").append(this.id);
            sb.append(", type='").append(this.type).append('\'');
            sb.append(", uninstall=").append(this.uninstall);
            sb.append(", url='").append(this.url).append('\'');
            sb.append(", versionNo='").append(this.versionNo).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
