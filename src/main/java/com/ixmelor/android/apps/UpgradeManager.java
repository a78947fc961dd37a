/*
 * Singleton that drives the app upgrade. It copies the upgrade row from the encrypted SQLite
 * database into one shared UpdateInfo and asks a SyncDaemonManager to sync that data and download
 * the package. It reacts to the daemon's callbacks by moving an in-memory int state and updating
 * UpgradeNotification. Usual order: checkUpdate requests a sync, and CompleteSynchronization
 * reloads the row and compares newVersion with the installed version code. installUpdate then
 * starts the download in STATE_FOUND_NEW, or installs the APK from DataStorage once the state is
 * STATE_DOWNLOADED.
 */
package com.ixmelor.android.apps;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.DataDaemonTaskResult;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.daemon.ResultCallback;
import com.ixmelor.android.daemon.SyncDaemonManager;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.AppUtils2;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * {@link UpgradeManager}管理应用升级：从本地数据库读取升级信息，下载升级包，并通过通知栏提示升级状态。
 *
 */
public class UpgradeManager {
    private static UpgradeManager instance;

    protected final Context context;
    protected final UpdateInfo updateInfo = new UpdateInfo();

    protected SQLiteDatabase database;
    protected LocalDataMeta dataMeta;
    protected DataStorage downloadDaemon;
    protected SyncDaemonManager daemonTaskRunner;
    protected UpgradeNotification notification;

    /**
     * 获取单例，使用应用级的Context。
     */
    public static UpgradeManager getInstance(Context context) {
        // Locking on the class lets concurrent first calls build a single instance; the
        // application context keeps the singleton from holding an Activity.
        synchronized (UpgradeManager.class) {
            if (instance == null) {
                instance = new UpgradeManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    private UpgradeManager(Context context) {
        this.context = context;
        Assert.notNull(context);
        // Opens the writable database with the password from ZaltavioSecurity; every later read in
        // refreshUpdateInfo uses this handle.
        database = AppDatabaseHelper.getInstance(context).getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
        dataMeta = LocalDataMeta.SelfApp;
        downloadDaemon = DataStorage.getInstance(context, dataMeta);
        notification = new UpgradeNotification(context);
        // Every daemon result, for sync and for download alike, is routed into onDaemonResult.
        daemonTaskRunner = new SyncDaemonManager(context, dataMeta, new ResultCallback() {
            @Override
            public void onResult(DataDaemonTaskResult result) {
                onDaemonResult(result);
            }
        });
        // Loading here gives getUpdateInfo values before any sync has run.
        refreshUpdateInfo();
    }

    /**
     * Result codes not listed leave state and the notification unchanged.
     */
    private void onDaemonResult(DataDaemonTaskResult result) {
        switch (result.getResultCode()) {
        case DataDaemonTaskResult.DataSyncTasking:
            state = STATE_DATA_NEW;
            break;

        // 下载进度
        case DataDaemonTaskResult.AttachmentDownloading:
        // A per-chunk completion is handled like ongoing progress; only CompleteAttachmentDownload
        // marks the download finished.
        case DataDaemonTaskResult.AttachmentDownloaded:
            float set = result.getFinishedLength();
            float full = result.getCountLength();
            // Percent is finished/total*100, rounded. When the total is 0 or less, 5 MiB (5242880
            // bytes) is the divisor, so 2621440 bytes finished gives 50; nothing finished gives 0.
            int pres = Math.round(set > 0 ? ((set / (full > 0 ? full : (int) (1024 * 1024 * 5.0))) * 100) : 0);
            // Capped at 99 so that 100 appears only when CompleteAttachmentDownload is reported.
            pres = pres < 100 ? pres : 99;
            state = STATE_DOWNLOADING;
            notification.setProgress(pres);
            break;

        // 升级数据已同步，比较版本号
        case DataDaemonTaskResult.CompleteSynchronization:
            refreshUpdateInfo();
            // With no upgrade row, newVersion equals the installed version code, so hasNew is
            // false and the state becomes STATE_NOTHING.
            boolean hasNew = updateInfo.newVersion > AppUtils2.getVersionCodeOf(context);
            if (hasNew) {
                state = STATE_FOUND_NEW;
                notification.showFound();
            } else {
                state = STATE_NOTHING;
            }
            break;

        // 下载完成
        case DataDaemonTaskResult.CompleteAttachmentDownload:
            notification.setProgress(100).showDownloaded();
            state = STATE_DOWNLOADED;
            break;

        // 下载失败
        case DataDaemonTaskResult.ErrorAttachmentDownload:
            notification.showInstallError();
            state = STATE_INSTALL_ERROR;
            break;
        }
    }

    private static final int STATE_NOTHING = 1;
    private static final int STATE_DATA_NEW = 2;
    private static final int STATE_FOUND_NEW = 3;
    private static final int STATE_DOWNLOADED = 4;
    private static final int STATE_DOWNLOADING = 5;
    private static final int STATE_INSTALL_ERROR = 6;

    /**
     * Starts as STATE_NOTHING and is written only in onDaemonResult; it is not saved, so a new
     * process starts over.
     */
    protected int state = STATE_NOTHING;

    /**
     * Looks up the row whose AID is "ANDROID" in dataMeta's local table and copies its columns
     * into the shared object in place. Anyone who already holds the reference from getUpdateInfo
     * sees the new values. Without a row, only platform and the installed version code and name
     * are set, and the other fields keep their earlier values.
     */
    UpdateInfo refreshUpdateInfo() {
        synchronized (updateInfo) {
            ContentValues rs = DatabaseUtil.getRow(database, dataMeta.getLocalName(), "AID", "ANDROID", new String[] {
                    "AID", "CNAME", "SVER", "NVER", "UPTM", "RTMF", "UPLOG", "PAGEURL", "FORCEDUP" });
            if (rs != null) {
                updateInfo.platform = "ANDROID";
                updateInfo.newVersion = rs.getAsInteger("NVER");
                updateInfo.serverVersion = rs.getAsString("SVER");
                updateInfo.appName = rs.getAsString("CNAME");
                // UPTM is stored as an ISO date string and turned into a Date here.
                updateInfo.updateTime = TimeUtils2.parseIsoDate(rs.getAsString("UPTM"));
                updateInfo.updateLog = rs.getAsString("UPLOG");
                updateInfo.pageUrl = rs.getAsString("PAGEURL");
                updateInfo.forceUpdate = rs.getAsInteger("FORCEDUP");
            } else {
                updateInfo.platform = "ANDROID";
                updateInfo.newVersion = AppUtils2.getVersionCodeOf(context);
                updateInfo.serverVersion = AppUtils2.getVersionNameOf(context);
            }
            // Set in both branches, so the download and install paths always name the same
            // attachment.
            updateInfo.apkName = "update.apk";
        }
        return updateInfo;
    }

    /**
     * 获得本地数据库中的升级数据；没有升级数据时版本号与当前安装的版本一致。<br>
     * 该方法不执行网络操作。
     */
    public UpdateInfo getUpdateInfo() {
        // The lock only covers reading the reference; the caller gets the same mutable object that
        // refreshUpdateInfo later rewrites.
        synchronized (updateInfo) {
            return updateInfo;
        }
    }

    public boolean isUpgradeIntent(Intent intent) {
        // Matches the extra that UpgradeNotification.createPendingIntent puts on its intent; an
        // intent without that extra reads as 0 and returns false.
        return intent.getIntExtra("__notification__", 0) == 234590223;
    }

    /**
     * 升级包是否已下载完毕
     */
    public boolean isDownloading() {
        return state == STATE_DOWNLOADED;
    }

    /**
     * 判断是否有未完成的升级：发现了新版本，或上一次下载失败。
     */
    public boolean isUpdatePending() {
        return state == STATE_INSTALL_ERROR || state == STATE_FOUND_NEW;
    }

    /**
     * 不在下载中时取消通知。
     */
    public void hideNotification() {
        // Keeps the ongoing progress notification on screen while a download is running.
        if (state != STATE_DOWNLOADING) {
            notification.cancelNotification();
        }
    }

    private void startDownload() {
        // Starting the ticker first shows 0% before the daemon reports any progress.
        notification.startProgress();
        daemonTaskRunner.queueAttachment(dataMeta, "downloads", updateInfo.apkName);
    }

    protected void retryDownload() {
        // Clears an error or found notification before the download starts again.
        notification.cancelNotification();
        startDownload();
    }

    /**
     * 下载失败时重新显示错误通知；下载中不做处理；其余状态请求同步升级数据。
     */
    public void checkUpdate() {
        LogUtil.i("检查更新：" + state);
        switch (state) {
        case STATE_DOWNLOADING:
            break;
        case STATE_INSTALL_ERROR:
            notification.showInstallError();
            break;

        default:
            // Covers STATE_NOTHING, STATE_DATA_NEW, STATE_FOUND_NEW and STATE_DOWNLOADED; the
            // outcome comes back later through onDaemonResult.
            daemonTaskRunner.requestSortedSync();
        }
    }

    /**
     * Other states do nothing here, so calling this during a download has no effect.
     */
    public void installUpdate() {
        switch (state) {
        case STATE_DOWNLOADED:
            try {
                File apk = downloadDaemon.getAttachmentFile("downloads", updateInfo.apkName);
                FileUtils2.installApk(context, apk);
            } catch (Exception e) {
                // The state stays STATE_DOWNLOADED, so a later installUpdate call tries the same
                // file again.
                notification.showErrorMessage(e.getMessage());
                return; // 出现错误不需要取消通知
            }
            notification.cancelNotification();
            break;
        case STATE_FOUND_NEW:
        case STATE_INSTALL_ERROR:
            retryDownload();
            break;
        }
    }
}
