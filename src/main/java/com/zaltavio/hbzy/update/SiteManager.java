/*
 * Works out where a locally stored site sits on disk. The singleton is built on first use. It sets
 * a sites folder under the app's files directory, with a tmp folder and a site.zip path inside it,
 * creates both folders, and builds a remote endpoint from the server URL. getLocalUrl turns
 * sitesDir plus the value of the local_site version entry into a file URI, and getLocalBaseUrl
 * cuts that URI off after its last slash.
 */
package com.zaltavio.hbzy.update;

import android.net.Uri;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.version.VersionEntry;

import java.io.File;

public class SiteManager {
    private static SiteManager instance;
    private final String tmpDir;        // 下载缓存目录
    private final String zipFile;       // 下载缓存文件
    private final String sitesDir;      //下载目录
    private final String remoteUrl;     // 后台远程服务
    private final long updateInterval = 6 * 60 * 60 * 1000;            // 检查间隔，6小时
    private boolean checked = false;


    private SiteManager() {
        remoteUrl = AppConfig.getServerUrl() + "remote/sysSet/visit";
        sitesDir = SmartFront.instance.getFilesDir().getAbsolutePath() + File.separator + "sites";
        tmpDir = sitesDir + File.separator + "tmp";
        zipFile = tmpDir + File.separator + "site.zip";

        // 创建站点和缓存目录
        FileUtils2.createDir(sitesDir);
        FileUtils2.createDir(tmpDir);
    }

    public static SiteManager getInstance() {
        if (instance == null) {
            instance = new SiteManager();
        }
        return instance;
    }

    /**
     * 获取本地站点地址
     */
    public String getLocalUrl() {
        VersionEntry versionEntry = VersionEntry.get("local_site");
        if (versionEntry != null) {
            // This is plain concatenation, so the stored value must start with a separator, as in
            // /a/index.html, to land inside sitesDir.
            String url = sitesDir + versionEntry.value;
            return Uri.fromFile(new File(url)).toString();
        }

        return null;
    }

    public String getLocalBaseUrl() {
        String url = getLocalUrl();
        if (url != null) {
            // The slash is kept: .../sites/a/index.html gives .../sites/a/.
            int end = url.lastIndexOf("/");
            return url.substring(0, end + 1);
        }
        return null;
    }

}
