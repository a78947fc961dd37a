/*
 * Manages locally cached ad images: it builds file paths in an "ad" folder under the FileUtils2
 * root directory, turns paths into file URIs, and writes a small HTML page that shows one image at
 * full width. A single lazily created instance holds the directory and two pixel sizes that are
 * computed once in the constructor. The nested Config and AdConfig classes are Gson shapes for an
 * ad response: a result flag plus a list of entries under the "json" key.
 */
package com.zaltavio.hbzy.main;

import android.net.Uri;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.newCms.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AdMgr {

    /**
     * Both endpoints are built once, when the class initializes, from whatever base URL AppConfig
     * returns at that moment.
     */
    private static final String sendPictureUrl = AppConfig.getBaseUrl() + "remote/pushInfo/getSendPicture/";
    private static final String updateReadStatusUrl = AppConfig.getBaseUrl() + "remote/pushInfo/updateReadAbleStatus/";

    private static AdMgr instance;

    private final String cachedStatus = "CACHED";
    private final String readStatus = "HAS_READ";

    private final String htmlHead = "<!DOCTYPE html><html><head><title></title></head><body>";
    private final String htmlTail = "</body></html>";


    /**
     * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
     */
    private final long cacheDuration = 6 * 60 * 60 * 1000;
    private boolean initialized = false;
    private final int bannerSize;
    private final int thumbSize;

    private final String adDir;

    /**
     * Private, so getInstance is the only way to get an instance; the directory is created here so
     * it exists before the first path is handed out.
     */
    private AdMgr() {

        adDir = FileUtils2.getRootDir().getPath() + File.separator + "ad";

        FileUtils2.ensureDir(adDir);

        thumbSize = DisplayUtils.toPx(20);
        bannerSize = DisplayUtils.toPx(70);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static AdMgr getInstance() {
        if (instance == null) {
            instance = new AdMgr();
        }

        return instance;
    }

    public String getAdPath(String url) {
        // The directory is ensured again on every call, so a path is still usable if the folder
        // was removed after construction.
        FileUtils2.ensureDir(adDir);
        return adDir + File.separator + FileUtils2.toFileName(url);
    }

    /**
     * Returns null for a null path; otherwise returns a file-scheme URI string for that path.
     */
    public String toFileUri(String path) {
        if (path != null) {
            Uri uri = Uri.fromFile(new File(path));
            return uri.toString();
        }

        return null;
    }

    /**
     * For "/root/ad/pic.jpg" the image name is "pic.jpg" and the page is written to
     * "/root/ad/pic.jpghtml", because the suffix is appended with no dot. The img src is relative,
     * so the page finds the image in its own folder. A path without "/" uses the whole string as
     * the name. Returns the page's absolute path, or null if an IOException occurs.
     */
    public String createHtmlPage(String url) {
        try {
            String fileName = url.substring(url.lastIndexOf("/") + 1);

            StringBuilder sb = new StringBuilder();
            sb.append(htmlHead);
            sb.append("<img src=" + '"' + fileName + '"' + " width=" + '"' + "100%" + '"' + ">");
            sb.append(htmlTail);
            File file = new File(url + "html");

            if (!file.exists()) {
                file.createNewFile();
            }

            FileUtils2.writeText(file, sb.toString());

            return file.getAbsolutePath();

        } catch (IOException e) {

        }

        return null;
    }

    /**
     * Gson shape of the ad response: the entry list arrives under the "json" key beside a boolean
     * result.
     */
    static class Config implements IGsonEntity {
        public List<AdConfig> json;
        public boolean result;

        public Config() {}

        public static Config parseJson(String json) {
            return GsonUtils.fromJson(json, Config.class);
        }

        @Override
        public String toString() {
            return "Config{" +
                    "json=" + json +
                    ", result=" + result +
                    '}';
        }
    }

    static class AdConfig implements IGsonEntity {
        public String empcode;
        public String name;
        public String url;
        public int picid;
        public int readable;

        @Override
        public String toString() {
            return "AdConfig{" +
                    "empcode='" + empcode + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", picid=" + picid +
                    ", readable=" + readable +
                    '}';
        }
    }
}
