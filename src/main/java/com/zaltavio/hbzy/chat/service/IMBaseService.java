/*
 * Base Android service that turns incoming chat messages into system notifications. onCreate must
 * run first: it gets the vibrator, creates a partial wake lock and fetches the notification
 * manager and the per-contact maps from NotificationHelper. A subclass then calls
 * showNotification, which checks two switches, holds the wake lock, builds the notification
 * through buildNotification, adds LED settings through applyLedSettings and posts it. The shared
 * notification and chatIntent fields carry state from one step to the next, so these steps must
 * run in that order and on one thread at a time.
 */
package com.zaltavio.hbzy.chat.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.zaltavio.hbzy.Notifications;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.activity.ChatActivity;
import com.zaltavio.hbzy.chat.util.IMPreferencesUtil;
import com.zaltavio.hbzy.chat.util.NotificationHelper;

import java.util.Map;
import java.util.Random;

import timber.log.Timber;

/**
 * IM基础服务
 */
public abstract class IMBaseService extends Service {

    private NotificationManager notificationManager;
    private Notification notification;
    private Vibrator vibrator;
    /**
     * Created in onCreate; showNotification acquires and releases it around building and posting.
     */
    protected PowerManager.WakeLock wakeLock;
    private NotificationHelper notificationHelper;
    /**
     * Per-contact unread counters, keyed by the contact uid and raised by one in
     * buildNotification.
     */
    private Map<String, Integer>  unreadCounts;
    private Map<String, Integer>  chatTypes;
    private Intent chatIntent;
    protected static int notificationId = 1;

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("IMBaseService", "called onCreate()");
        super.onCreate();
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "smartfront");
        initHelpers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("IMBaseService", "called onStartCommand()");
        // START_NOT_STICKY tells the system not to recreate the service after it kills it for
        // memory.
        return START_NOT_STICKY;
    }

    private void initHelpers() {
        notificationHelper = NotificationHelper.getInstance(this.getApplicationContext());
        this.notificationManager = notificationHelper.getNotificationManager();
        this.unreadCounts = notificationHelper.getPendingIds();
        this.chatTypes = notificationHelper.getNotificationIds();
        this.chatIntent = new Intent(this.getApplicationContext(), ChatActivity.class);
    }

    /**
     * Returns early, posting nothing, when remindInclude is false or the "foregroundService"
     * preference is off (it defaults to on).
     */
    protected void showNotification(String oppositeUid, String oppositeName, String body, int chatType, boolean remindInclude) {
        //是否提醒通知
        if(!remindInclude){
            return;
        }
        //是否新消息提醒
        boolean foregoundChatNoticeEnabled = IMPreferencesUtil.getInstance(this).getPreferences().getBoolean("foregroundService", true);
        if (!foregoundChatNoticeEnabled) {
            return;
        }

        this.wakeLock.acquire();
        buildNotification(oppositeUid, oppositeName, chatType, body);
        applyLedSettings();

        // The random offset of 0 to 9999 added to the per-contact id gives most messages a
        // separate notification id, so a new message usually adds a notification instead of
        // replacing the contact's previous one.
        int id = notificationHelper.getNotificationId(oppositeUid);
        Random rand = new Random();
        int nextInt = rand.nextInt(10000);
        notificationManager.notify(id + nextInt, notification);
        this.wakeLock.release();
    }

    @TargetApi(16)
    private void buildNotification(String from, String oppositeName, int chatType, String message) {
        // A contact seen for the first time starts at 0, so its first message stores 1.
        int unReadCount = unreadCounts.containsKey(from) ? unreadCounts.get(from) : 0;
        unreadCounts.put(from, ++unReadCount);
        // The title falls back to the uid when the display name is null or empty.
        String notificationTitle = oppositeName != null && oppositeName.length() != 0 ? oppositeName : from;

        if (IMPreferencesUtil.getInstance(this).getPreferences().getBoolean("ticker", true)) {
            // 截取到第一个换行符，最多 50 个字符
            int dest = message.indexOf(10);
            if (dest < 0) {
                dest = 0;
            }
            if (dest > 50 || message.length() > 50) {
                dest = 50;
            }
            String tickerText = notificationTitle + ":" + (dest > 0 ? message.substring(0, dest) + " [...]" : message);
        }

        Timber.e("" + from + oppositeName + chatType);
        // chatIntent is one shared object, so each call overwrites the extras that the previous
        // notification's intent carried.
        chatIntent.putExtra("oppositeUid", from);
        chatIntent.putExtra("oppositeName", oppositeName);
        chatIntent.putExtra("chatType", chatType);

        chatIntent.setComponent(new ComponentName(this, ChatActivity.class));

        // The request code is fixed per contact, and FLAG_UPDATE_CURRENT refreshes the extras of
        // that contact's existing PendingIntent, so tapping opens ChatActivity on that contact.
        int requestCode = this.notificationHelper.getNotificationId(from);
        int currentapiVersion = Build.VERSION.SDK_INT;
        notification = Notifications.buildNotification(this, new Notifications.NotificationOptions(R.drawable.ic_notification_logo_only,
                notificationTitle, message, PendingIntent.getActivity(this, requestCode, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT)))
                .setAutoCancel(true)
                .build();

        // The count badge is set only from the second unread message on; a single message shows no
        // number.
        if(unReadCount > 1) {
            notification.number = unReadCount;
        }
    }


    /**
     * Changes the notification that buildNotification just stored, so it must run after that call;
     * when the preference is on (default on), the light blinks 300 ms on and 1000 ms off.
     */
    private void applyLedSettings() {
        boolean ledNoticeEnabled = IMPreferencesUtil.getInstance(this).getPreferences().getBoolean("", true);
        if(ledNoticeEnabled) {
            notification.ledARGB = -16711936;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
    }

    public void clearUnread(String oppositeUid) {
        // The helper is null until onCreate has run, so a call made before that does nothing.
        if(notificationHelper != null){
            notificationHelper.cancelNotification(oppositeUid);
        }
    }
}
