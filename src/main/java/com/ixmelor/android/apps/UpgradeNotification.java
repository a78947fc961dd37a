/*
 * Builds and posts the single status-bar notification for an upgrade. Every notify and cancel uses
 * id 234590223, so each show method replaces what was there. Text and the custom progress layout
 * are prepared once in initResources. During a download, a Runnable on a Handler reposts every 600
 * ms and draws whatever value setProgress last stored, so UpgradeManager only updates that number.
 * Tapping the progress or downloaded notification opens UpgradeActivity with an extra that
 * UpgradeManager.isUpgradeIntent recognizes.
 */
package com.ixmelor.android.apps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.ixmelor.android.AppConfig2;
import com.ixmelor.android.R;
import com.ixmelor.android.uis.UpgradeActivity;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.AppUtils2;
import com.ixmelor.android.util.ResourceUtil;

/**
 * 客户端管理通知栏状态和行为。
 *
 */
class UpgradeNotification {
    private final Context context;
    private final AppConfig2 settings;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private PendingIntent pendingIntent;
    /**
     * Kept between 0 and 100 by setProgress and startProgress, and read by progressTask on every
     * tick.
     */
    private int progress = 0;
    private Runnable progressTask;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread must have a Looper.
     */
    private Handler handler = new Handler();
    private String downloadingTitle; // 下载中
    private String downloadedTitle; // 下载完毕
    private String downloadedInfo;
    private String errorTitle;
    private String foundTitle; // 发现新版本
    private String foundInfo;
    private String errorInfo;

    public UpgradeNotification(Context context) {
        this.context = context;
        settings = AppConfig2.getInstance(context);
        initResources(context);
    }

    protected Notification createNotification(int smallIcon, CharSequence title) {
        // The title is used as the ticker text, and the timestamp is the current time.
        return new Notification(smallIcon, title, System.currentTimeMillis());
    }

    protected PendingIntent createPendingIntent() {
        Intent makeIntent = new Intent(context, UpgradeActivity.class);
        // The extra value equals the notification id, and isUpgradeIntent checks for it.
        makeIntent.putExtra("__notification__", 234590223);
        return PendingIntent.getActivity(context, 0, makeIntent, 0);
    }

    /**
     * Builds the ongoing notification once and reuses it, so the shared RemoteViews get each
     * tick's changes; later calls only refresh the timestamp.
     */
    protected Notification getDownloadingNotification() {
        if (notification == null) {
            notification = createNotification(android.R.drawable.stat_sys_download,
                    ResourceUtil.getString(context, R.string.mobdits_upgrade_downing_title, ResourceUtil.getString(context, R.string.login_title_one)));
            // FLAG_ONGOING_EVENT keeps the user from dismissing the progress notification while
            // the download runs.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.contentView = remoteViews;
            notification.contentIntent = pendingIntent;
        } else {
            notification.when = System.currentTimeMillis();
        }
        return notification;
    }

    protected void initResources(Context context) {
        Assert.notNull(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(AppUtils2.getPackageNameOf(context), R.layout.mobdits_upgrade_downing_notification);
        downloadingTitle = ResourceUtil.getString(context, R.string.mobdits_upgrade_downing_title, ResourceUtil.getString(context, R.string.login_title_one));
        foundTitle = ResourceUtil.getString(context, R.string.mobdits_upgrade_found_title, ResourceUtil.getString(context, R.string.login_title_one));
        foundInfo = ResourceUtil.getString(context, R.string.mobdits_upgrade_found_info);
        errorTitle = ResourceUtil.getString(context, R.string.mobdits_upgrade_error_title, ResourceUtil.getString(context, R.string.login_title_one));
        errorInfo = ResourceUtil.getString(context, R.string.mobdits_upgrade_error_info);
        downloadedTitle = ResourceUtil.getString(context, R.string.mobdits_upgrade_downloaded_title, ResourceUtil.getString(context, R.string.login_title_one));
        downloadedInfo = ResourceUtil.getString(context, R.string.mobdits_upgrade_downloaded_info);

        // The shared layout starts at 0% with the download icon and title; progressTask updates it
        // later.
        remoteViews.setProgressBar(R.id.downloadProgressBar, 100, progress, false);
        remoteViews.setImageViewResource(R.id.downloadImageView, android.R.drawable.stat_sys_download);
        remoteViews.setTextViewText(R.id.downloadInfoTextview, downloadingTitle);
        remoteViews.setTextViewText(R.id.downloadProgressTextView, progress + "%");
        pendingIntent = createPendingIntent();
        progressTask = new Runnable() {
            @Override
            public void run() {
                Notification noti = getDownloadingNotification();
                noti.contentView.setProgressBar(R.id.downloadProgressBar, 100, progress, false);
                noti.contentView.setTextViewText(R.id.downloadProgressTextView, progress + "%");
                notificationManager.notify(234590223, noti);
                // setProgress caps the value at 100, so this test always reschedules. The ticker
                // stops only when cancelNotification removes the callback, and every show method
                // and startProgress call it.
                if (progress <= 100) {
                    handler.postDelayed(progressTask, 600);
                }
            }
        };
    }

    /**
     * 启动新进度
     */
    public UpgradeNotification startProgress() {
        // Cancelling first removes any pending tick, so two tickers never run at once; the first
        // tick is posted right away.
        cancelNotification();
        progress = 0;
        handler.post(progressTask);
        return this;
    }

    /**
     * 
     * @param value 进度值，超过100时按100计
     */
    public UpgradeNotification setProgress(int value) {
        // For example, 150 is stored as 100 while 42 is stored as is; values below 0 are not
        // raised.
        progress = value > 100 ? 100 : value;
        return this;
    }

    public UpgradeNotification cancelNotification() {
        // The pending tick is removed before the notification is cancelled; otherwise the next
        // tick would post it again.
        handler.removeCallbacks(progressTask);
        notificationManager.cancel(234590223);
        notificationManager.cancel(234590223);
        notificationManager.cancel(234590223);
        return this;
    }

    /**
     * error notification
     */
    public UpgradeNotification showInstallError() {
        cancelNotification();
        // The error notification carries only the icon and the ticker title; no content view or
        // intent is set.
        Notification noti = createNotification(android.R.drawable.stat_notify_error, errorTitle);
        notificationManager.notify(234590223, noti);
        return this;
    }

    public UpgradeNotification showErrorMessage(String message) {
        cancelNotification();
        // The exception message becomes the ticker text.
        Notification noti = createNotification(android.R.drawable.stat_notify_error, message);
        notificationManager.notify(234590223, noti);
        return this;
    }

    /**
     * 显示下载完毕(安装APK)
     */
    public UpgradeNotification showDownloaded() {
        cancelNotification();
        Notification noti = createNotification(android.R.drawable.stat_sys_download_done, downloadedTitle);
        noti.defaults = Notification.DEFAULT_SOUND;
        // A fresh RemoteViews is built, so the shared progress layout is not changed; the bar is
        // full and the text shows the downloaded title and info.
        RemoteViews views = new RemoteViews(AppUtils2.getPackageNameOf(context), R.layout.mobdits_upgrade_downing_notification);
        views.setImageViewResource(R.id.downloadImageView, android.R.drawable.stat_sys_download_done);
        views.setProgressBar(R.id.downloadProgressBar, 100, 100, false);
        views.setTextViewText(R.id.downloadInfoTextview, downloadedTitle);
        views.setTextViewText(R.id.downloadProgressTextView, downloadedInfo);
        noti.contentView = views;
        noti.contentIntent = pendingIntent;
        notificationManager.notify(234590223, noti);
        return this;
    }

    /**
     * 常规通知，发现新版本
     */
    public UpgradeNotification showFound() {
        cancelNotification();
        // Posted with the default sound and the download icon, with the found title as ticker
        // text.
        Notification noti = createNotification(android.R.drawable.stat_sys_download, foundTitle);
        noti.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify(234590223, noti);
        return this;
    }
}
