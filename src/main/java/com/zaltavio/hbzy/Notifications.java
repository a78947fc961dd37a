/*
 * Builds and posts status-bar notifications through a single app-wide channel, plays the device's
 * default notification sound, and creates pending intents that open an activity. Callers describe
 * a notification with a NotificationOptions object, then showNotification turns it into a
 * NotificationCompat builder, ensures the channel exists, and posts it under the given id. The
 * channel id and the cached ringtone are static state shared by every caller. On Android O and
 * later a channel must exist before posting, so buildNotification creates the default channel each
 * time it runs.
 */
package com.zaltavio.hbzy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.ixmelor.android.AppConfig;

public abstract class Notifications {

    /**
     * Chained setters only switch flags on, so each instance starts from the field defaults and
     * can only gain options. The id here is separate from the id used to post or cancel.
     */
    public static class NotificationOptions {
        int id;
        String title;
        String text;
        String subText;
        /**
         * Read as a percentage, because buildNotification sets the bar's maximum to 100.
         */
        int progress = 0;
        PendingIntent contentIntent;
        boolean ongoing = false;
        boolean onlyAlertOnce = false;
        boolean autoCancel = false;
        boolean showWhen = false;
        boolean showProgress = false;
        boolean colored = false;

        public NotificationOptions(int id, String title, String text) {
            this(id, title, text, null, null);
        }

        public NotificationOptions(int id, String title, String text, PendingIntent contentIntent) {
            this(id, title, text, null, contentIntent);
        }

        public NotificationOptions(int id, String title, String text, String subText,
                                   PendingIntent contentIntent) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.subText = subText;
            this.contentIntent = contentIntent;
        }

        public NotificationOptions setOngoing() {
            this.ongoing = true;
            return this;
        }

        public NotificationOptions setOnlyAlertOnce() {
            this.onlyAlertOnce = true;
            return this;
        }

        public NotificationOptions setShowWhen() {
            this.showWhen = true;
            return this;
        }

       public NotificationOptions setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public NotificationOptions setShowProgress() {
            this.showProgress = true;
            return this;
        }

        public NotificationOptions setColored() {
            this.colored = true;
            return this;
        }
    }

    /**
     * Every notification from this class goes to this one channel, derived from the application
     * id.
     */
    private final static String channelId = AppConfig.getApplicationId() + ".zaltavio";
    private static Ringtone ringtone;

    /**
     * Does nothing below Android O, where channels do not exist. Failures while registering are
     * logged and swallowed, so a notification can still be attempted afterwards.
     */
    public static void createChannel(Context context, CharSequence channelName, String channelDescription) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            try {
                notificationManager.createNotificationChannel(channel);
            } catch (Throwable e) {
                timber.log.Timber.e(e);
            }
        }

    }

    /**
     * Uses the app name as the channel name and passes no description.
     */
    public static void createDefaultChannel(Context context) {

        String name = context.getString(R.string.app_name);
        createChannel(context, name, null);

    }

    /**
     * Posting again with the same notificationId replaces the notification already shown under
     * that id, which is how progress updates are pushed.
     */
    public static void showNotification(Context context, int notificationId, NotificationOptions options)
    {

        NotificationCompat.Builder builder = buildNotification(context, options);

        Notification notification = builder.build();

        postNotification(context, notificationId, notification);

    }

    public static void showNotificationSafe(Context context, int notificationId, NotificationOptions options)
    {
        showNotification(context, notificationId, options);
    }

    /**
     * Removes whatever was posted under this id, the same id given to showNotification.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationId);


    }

    public static NotificationCompat.Builder buildNotification(Context context, NotificationOptions options) {

        Notifications.createDefaultChannel(context);

        // From Android O the dedicated logo drawable is the small icon; otherwise options.id is
        // passed as the icon resource.
        boolean shouldUseTransparentIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon((shouldUseTransparentIcon) ? R.drawable.ic_notification_logo_only : options.id)
                .setContentTitle(options.title)
                .setContentText(options.text)
                .setSubText(options.subText)
                .setShowWhen(options.showWhen)
                .setContentIntent(options.contentIntent)
                .setOnlyAlertOnce(options.onlyAlertOnce)
                .setAutoCancel(options.autoCancel)
                ;

        if (options.colored) {
            builder.setColor(Color.WHITE);
        }

        // With showProgress and progress 40, the bar shows 40 of 100; otherwise a maximum of 0
        // keeps any bar off the notification.
        if (options.showProgress) {

            builder.setProgress(100, options.progress, false);
        }
        else {
            builder.setProgress(0,0,false);
        }

        return builder;
    }

    /**
     * Passes -1 as the flags value, which createPendingIntentWithFlags treats as leaving the
     * intent's flags untouched.
     */
    public static <T extends Activity> PendingIntent createPendingIntent(Context context, Class<T> cls,
                                                                         int requestId, Bundle data) {
        return createPendingIntentWithFlags(context, cls, requestId, -1, data);
    }

    public static <T extends Activity> PendingIntent createPendingIntentWithFlags(Context context, Class<T> cls,
                                                                         int requestId, int flags, Bundle data) {
        Intent intent = new Intent(context, cls);
        // -1 is the marker for no flags, so it cannot be passed as a real flag set.
        if (flags != -1) {
            intent.setFlags(flags);
        }

        if (data != null) {
            intent.putExtras(data);
        }

        // FLAG_UPDATE_CURRENT means a second call with the same requestId and an equivalent intent
        // reuses the existing pending intent but swaps in the new extras. For example, two calls
        // with requestId 5 for the same activity leave only the second call's bundle in effect.
        PendingIntent pending = PendingIntent.getActivity(context, requestId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return pending;
    }

    private static void postNotification(Context context, int notificationId, Notification notification) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notification);
    }

    /**
     * The ringtone is resolved once from the application context and cached in the static field.
     * If no default notification sound is set, nothing plays and lookup is retried on the next
     * call.
     */
    public static void playDefaultRingtone() {
        if (ringtone == null) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(Utils.getApp(),
                    RingtoneManager.TYPE_NOTIFICATION);
            if (uri != null) {
                ringtone = RingtoneManager.getRingtone(Utils.getApp(), uri);
            }
        }
        if (ringtone != null) {
            // Stopping first means rapid repeated calls restart the sound rather than layering it.
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
            ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
            ringtone.play();
        }
    }

}
