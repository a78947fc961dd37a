package com.zaltavio.hbzy.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * 一个可安装的企业应用：图标地址、名称、包名、安装包的文件名、下载地址、版本；经 DownloadManager 下载，
 * 下载号记在 "downloadcomplete" 中，AppDownloadCompleteReceiver 据此安装
 */
public class AppDownloader {
    private final String title;
    private final String fileName;
    private final String identifier;
    private final String key;
    private final String path;
    private final String appCode;
    private final DownloadManager downloadManager;
    private final Context context;
    private String localPath;
    /**
     * Stays 0 until startDownload runs; refresh skips the query while it is 0.
     */
    private long downloadId;
    private boolean downloaded;
    private boolean installed;

    public AppDownloader(String title, String fileName, String identifier, String key, String path, String appCode,
                         DownloadManager downloadManager, Context context) {
        this.title = title;
        this.fileName = fileName;
        this.identifier = identifier;
        this.key = key;
        this.path = path;
        this.appCode = appCode;
        this.downloadManager = downloadManager;
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** 正在下载 */
    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path))
                .setTitle(fileName)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, key);
        downloadId = downloadManager.enqueue(request);
        // The same id goes under both keys; commit writes synchronously, before refresh runs.
        context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).edit()
                .putLong("refernece", downloadId).putLong("HNZYDBstate", downloadId).commit();
        refresh();
    }

    /** 重新读取下载与安装状态 */
    public void refresh() {
        try {
            // Any installed version of the package counts; versions are not compared.
            context.getPackageManager().getPackageInfo(identifier, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        // Reset first, so a missing or finished download reads as not downloading.
        downloaded = false;
        if (downloadId != 0) {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // An id the manager no longer knows gives an empty cursor and leaves downloaded false.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // True only while pending or running; successful, failed and paused downloads read
                // false.
                downloaded = status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING;
            }
            cursor.close();
        }
    }
}
