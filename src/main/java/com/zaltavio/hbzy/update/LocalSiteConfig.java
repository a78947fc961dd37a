/*
 * Holds the settings of a downloadable site package: the archive url, the index page, a site id
 * and a numeric version, read from JSON through GsonUtils. The static block fills one preset
 * instance. isValid accepts a config only when url is non-empty and starts with "http", so an
 * https address passes too.
 */
package com.zaltavio.hbzy.update;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

/**
 * 网站配置
 * 1. url   站点压缩包地址
 * 2. index 首页
 * 3. version 版本
 */
public class LocalSiteConfig implements IGsonEntity {
    public static LocalSiteConfig TEST_CONFIG = new LocalSiteConfig();


    static {
        TEST_CONFIG.index = "visitindex.html";
        TEST_CONFIG.url = "https://portal.example/download/visit/visitsafe.zip";
        TEST_CONFIG.version= 1;
    }

    public String url;
    public String index;
    public String siteId;
    public double version;

    public static LocalSiteConfig parseJson(String json) {
        return GsonUtils.fromJson(json, LocalSiteConfig.class);
    }


    public boolean isValid() {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    @Override
    public String toString() {
        return "Config{" +
                "url='" + url + '\'' +
                "index='" + index + '\'' +
                ", version=" + version +
                '}';
    }
}
